package com.quadavel.universal.widget.RecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.universal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of one list of models. Subclasses name a row layout for each view type and
 * bind one model into a row; this class keeps the data, hands row clicks and long clicks to the
 * listeners, and adds footer views and an optional load-more row after the data.
 * <p>
 * Adapter positions 0 to data size - 1 are the data rows, so a data row's adapter position is also
 * its index in getData(). Footer views follow, then the load-more row. Footer and load-more rows
 * have view types above 10000, so a GridLayoutManager can let them fill a whole line.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the load-more row.
     */
    public static final int TYPE_LOAD_MORE = 10001;

    /**
     * View type of the first footer view; the n-th footer has TYPE_FOOTER + n.
     */
    public static final int TYPE_FOOTER = 20000;

    /**
     * Context of the RecyclerView this adapter is attached to.
     */
    protected Context mContext;

    private List<T> data = new ArrayList<>();

    private final List<View> footerViews = new ArrayList<>();

    private OnItemClickListener<T> onItemClickListener;

    private OnItemLongClickListener<T> onItemLongClickListener;

    private OnLoadMoreListener onLoadMoreListener;

    private boolean loadMoreEnabled;

    /**
     * True from a load-more request until add or replace delivers data (or the load-more row
     * leaves the screen, so a failed page is asked for again when the row comes back).
     */
    private boolean loadingMore;

    /**
     * Set when add delivers an empty page: there is nothing more to load.
     */
    private boolean noMoreData;

    /**
     * Layout resource of the rows of this view type.
     */
    public abstract int getItemLayoutRes(int viewType);

    /**
     * Binds one model into its row.
     */
    public abstract void renderItemView(BaseViewHolder holder, int position, T data);

    /**
     * View type of a data row; one type (0) unless a subclass tells rows apart.
     */
    public int getAdapterItemViewType(int position, T data) {
        return 0;
    }

    /**
     * Called once for each new data row holder, before it is first bound. Wires the row's click and
     * long click to the item listeners; the position is read at click time.
     */
    public void initViewHolder(BaseViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // getBindingAdapterPosition is NO_POSITION (-1) while the row is being removed or
            // before a layout after a data change, and data may have shrunk since the row was
            // bound. So the index is checked before data.get.
            if (onItemClickListener != null && position >= 0 && position < data.size()) {
                onItemClickListener.onItemClick(v, position, data.get(position));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (onItemLongClickListener != null && position >= 0 && position < data.size()) {
                return onItemLongClickListener.onItemLongClick(v, position, data.get(position));
            }
            return false;
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Load-more and footer holders skip initViewHolder, so taps on them never reach the item
        // listeners.
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.base_rcv_footer_loading, parent, false);
            return new BaseViewHolder(view);
        }
        if (viewType >= TYPE_FOOTER) {
            // The footer's own view becomes the holder's root. Its view type is TYPE_FOOTER plus
            // its index, e.g. index 1 gives 20001, which picks that exact view back out.
            return new BaseViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        }
        View view = LayoutInflater.from(mContext).inflate(getItemLayoutRes(viewType), parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        // Only data rows get the click wiring, once per holder rather than on every bind.
        initViewHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_LOAD_MORE) {
            // The load-more row shows either the spinner or the "completed" text, never both.
            holder.setVisibility(R.id.ll_loading, noMoreData ? View.GONE : View.VISIBLE);
            holder.setVisibility(R.id.tv_load_completed, noMoreData ? View.VISIBLE : View.GONE);
            // The loadingMore guard allows one request per showing of the row. Rebinding the same
            // row while the page loads does not ask again.
            if (!noMoreData && !loadingMore && onLoadMoreListener != null) {
                loadingMore = true;
                // posted, so the listener never changes the data while the list is laid out
                holder.itemView.post(onLoadMoreListener::onLoadMore);
            }
            return;
        }
        if (viewType >= TYPE_FOOTER) {
            return;
        }
        renderItemView(holder, position, data.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing loadingMore here lets the row ask again when it scrolls back in. Without it, a
        // page that never arrived would block loading for good.
        if (holder.getItemViewType() == TYPE_LOAD_MORE) {
            loadingMore = false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order is data, then footers, then load-more. Example: 5 models, 2 footers, load-more on
        // gives positions 0-4 as data, 5 as 20000, 6 as 20001 and 7 as 10001.
        if (position < data.size()) {
            return getAdapterItemViewType(position, data.get(position));
        }
        int footerIndex = position - data.size();
        if (footerIndex < footerViews.size()) {
            return TYPE_FOOTER + footerIndex;
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public int getItemCount() {
        return data.size() + footerViews.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    private boolean hasLoadMoreRow() {
        // An empty list gets no load-more row, so nothing is requested before a first page is
        // shown.
        return loadMoreEnabled && !data.isEmpty();
    }

    /**
     * The model at this adapter position, or null for a footer or load-more position.
     */
    public T getItemModel(int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * Index in getData() of the row at this adapter position, or RecyclerView.NO_POSITION when the
     * position is not a data row.
     */
    public int getAdapterPosition(int position) {
        if (position >= 0 && position < data.size()) {
            return position;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The adapter's own list; changes to it show after a notify call.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Shows these models instead of the current ones (none for null), and lets loading more start
     * again. The adapter keeps the caller's list: a caller that changes it and notifies shows the
     * change.
     */
    public void replace(List<T> list) {
        // The list object is kept as given, and add later appends into it.
        data = list == null ? new ArrayList<>() : list;
        loadingMore = false;
        noMoreData = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of models. An empty page means there is no more to load.
     */
    public void add(List<T> list) {
        loadingMore = false;
        // A null or empty page sets noMoreData. The load-more row then shows the completed text
        // and stops requesting until replace clears the flag.
        if (list == null || list.isEmpty()) {
            noMoreData = true;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a view after the data rows.
     */
    public void addFooterView(View view) {
        // Footers are only appended, so footers already shown keep their view types.
        footerViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * When enabled, a load-more row follows a non-empty list and asks the OnLoadMoreListener for
     * the next page when it is shown.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * A tap on a data row: the row view, its index in getData() and its model.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    /**
     * A long press on a data row; returns true when it consumed the press.
     */
    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, int position, T data);
    }

    /**
     * Asked for the next page when the load-more row is shown.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
