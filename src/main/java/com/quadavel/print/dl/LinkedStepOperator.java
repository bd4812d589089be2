/*
 * Keeps a bounded undo/redo history of edit steps, with one history for each scene key; each step
 * is an operation name plus a fixed number of ArtDefault.Obj slots. A caller first opens a step
 * with recordStep, which returns its key, then fills the slots through putStepData. backStep and
 * nextStep act only on a step whose last slot is filled. linkedStackIndex marks the current step,
 * and canBack and canNext read the list against that index. Moving through the history does not
 * change any object here: it passes the step's operation and objects to the registered
 * OperatorChangedListener, which applies them.
 */
package com.quadavel.print.dl;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.universal.util.CollectionUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class LinkedStepOperator {

    public static final String OP_ADD = "OP_ADD";
    public static final String OP_DEL = "OP_DELETE";
    public static final String OP_TRANSLATE = "OP_TRANSLATE";
    public static final String OP_PROXY = "OP_PROXY";
    public static final String OP_MULTI_ZOOM_IN = "OP_MULTI_ZOOM_IN";
    public static final String OP_MULTI_ZOOM_OUT = "OP_MULTI_ZOOM_OUT";
    public static final String OP_TYPE = "OP_BUSINESS_TYPE";// 记录业务类型
    public static final String OP_PROP = "OP_PROPERTY";
    /** 刷新面板 */
    public static final String OP_REFRESH = "OP_REFRESH";
    public static final String OP_MULTI_TRANSLATE = "OP_MULTI_TRANSLATE";
    public static final String OP_MULTI_DELETE = "OP_MULTI_DELETE";
    public static final String OP_MULTI_LAYOUT_QUEUE_H = "OP_MULTI_LAYOUT_QUEUE_H";
    public static final String OP_MULTI_LAYOUT_QUEUE_V = "OP_MULTI_LAYOUT_QUEUE_V";
    public static final String OP_MULTI_PROP = "OP_MULTI_PROP";
    /** 编辑模式操作栈 */
    public static final String SCENE_EDIT = "SCENE_EDIT";
    /** 作用-快速编辑模式下的操作栈 */
    public static final String SCENE_QUICK = "SCENE_QUICK";
    /** 作用-加载打印对象生成渲染缓存操作栈 */
    public static final String SCENE_INFLATE_RENDER = "SCENE_INFLATE_RENDER";
    /** 作用-加载打印对象生成打印数据操作栈 */
    public static final String SCENE_INFLATE_PRINT = "SCENE_INFLATE_PRINT";

    /**
     * Starts at the current time in ms and is incremented before each use by getGenerateId, so
     * step keys are unique and rising within one instance.
     */
    private long generateId = System.currentTimeMillis();
    LinkedList<StepOp> linkedStep;
    /**
     * Position of the current step in linkedStep; -1 means no step is applied, because nothing was
     * recorded or everything was undone.
     */
    private int linkedStackIndex = -1;
    ArrayList<ArtDefault.Obj> trashList;

    @StringDef({SCENE_EDIT, SCENE_QUICK, SCENE_INFLATE_PRINT, SCENE_INFLATE_RENDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Scene {
    }

    /**
     * Holds one operator per scene key, each created the first time its key is requested.
     */
    private static class SingletonHolder {
        private static final HashMap<String, LinkedStepOperator> INSTANCE = new HashMap<>();
    }

    /** 之所以根据不同的key多次实例化，是因为当前不止一个操作栈 */
    public static LinkedStepOperator getInstance(@Scene String scene) {
        LinkedStepOperator instance = SingletonHolder.INSTANCE.get(scene);
        if (instance == null) {
            instance = new LinkedStepOperator();
            SingletonHolder.INSTANCE.put(scene, instance);
        }
        // Every call resets the key seed and empties the history, so a caller fetching the
        // instance starts with no undoable steps even if another caller recorded some.
        instance.generateId = System.currentTimeMillis();
        instance.linkedStep.clear();
        return instance;
    }

    public long getGenerateId() {
        // Incremented before returning so two calls in the same millisecond still differ, e.g.
        // seed 1000 gives 1001 and then 1002.
        this.generateId++;
        return generateId;
    }

    private LinkedStepOperator(LinkedList<StepOp> linkedStepParam) {
        this.linkedStep = linkedStepParam;
    }

    private LinkedStepOperator() {
        this(new LinkedList<StepOp>());
    }

    /**
     * One history entry: the operation name, its key from getGenerateId, and the objects it acts
     * on.
     */
    public static class StepOp {
        ArtDefault.Obj[] elements;
        String operation;
        long key;// 这个步骤的id 通过指定key可以增加多个元素对象

        private StepOp(long key, String operation, ArtDefault.Obj[] objects) {
            this.key = key;
            this.operation = operation;
            this.elements = objects;
        }

        /**
         * Builds a new array that holds the same object references, so later slot writes don't
         * reach the copy but changes inside the objects do; when CollectionUtil reports the array
         * as null or empty, the copy gets a zero-length array.
         */
        public StepOp deepCopy() {
            ArtDefault.Obj[] newEls;
            if (CollectionUtil.isNullOrEmpty(elements)) {
                newEls = new ArtDefault.Obj[0];
            } else {
                newEls = Arrays.copyOf(elements, elements.length);
            }
            return new StepOp(key, operation, newEls);
        }
    }

    public static class StepNormalEvent {
        public long time = -1;
        public int arg1;
        public ArtDefault.Obj old;
        public ArtDefault.Obj current;
        public String operation;
    }

    /**
     * Opens a one-slot step and fills it at once, so the step can be undone right away; an empty
     * operation or a null object records nothing.
     */
    public void recordStep(String operation, ArtDefault.Obj object) {
        if (TextUtils.isEmpty(operation) || object == null) {
            return;
        }
        long key = recordStep(operation, 1);
        putStepData(key, object);
    }

    /** 新增一个步骤：裁剪超出上限的记录和当前位置之后的记录，返回该步骤的key */
    public synchronized long recordStep(String operation, int size) {
        // The list is cut to 10 entries before the new one is added, so it holds at most 11, e.g.
        // 11 entries at index 10 lose the oldest, the index becomes 9, and the add brings it back
        // to 11 at index 10.
        final int max = 10;
        int initSize = linkedStep.size();
        if (initSize > max) {// 如果起始尺寸大于最大值，移除
            while (initSize > max) {
                initSize--;
                linkedStep.removeFirst();
                this.linkedStackIndex--;
            }
            // Trimming past the current step would push the index below -1; this keeps it at -1.
            this.linkedStackIndex = Math.max(-1, this.linkedStackIndex);
        }
        // 删除栈顶以上的数据，重新添加
        while (linkedStep.peekLast() != null
                && linkedStep.size() - 1 != this.linkedStackIndex) {
            linkedStep.removeLast();
        }
        long now = getGenerateId();
        // Slots start null and putStepData fills them in order; a negative size gives zero slots,
        // and backStep and nextStep never act on such a step.
        StepOp stepRecord = new StepOp(now, operation, new ArtDefault.Obj[Math.max(0, size)]);
        linkedStep.add(stepRecord);
        this.linkedStackIndex = linkedStep.size() - 1;
        return now;
    }

    /**
     * @param key 步骤的key，即recordStep的返回值
     * @param obj 数据内容
     */
    public boolean putStepData(long key, ArtDefault.Obj obj) {
        boolean rst = false;
        if (CollectionUtil.isNullOrEmpty(linkedStep)) {
            return false;
        }
        // 迭代查询需要赋值的对象
        int index = 0;
        // Finds the step with this key and writes obj into its first empty slot; an unknown key,
        // or a step whose slots are all filled, stores nothing.
        for (StepOp tmp : linkedStep) {
            if (tmp.key == key) {
                index = 0;
                while (index < tmp.elements.length) {
                    if (tmp.elements[index] == null) {
                        tmp.elements[index] = obj;
                        if (index == tmp.elements.length - 1) {
                            rst = true;
                        }
                        break;
                    }
                    index++;
                    rst = true;
                }
                break;
            }
        }
        // rst is true when the last slot is filled or when an earlier slot was already taken, so a
        // 2-slot step notifies the listener only on its second put.
        if (operatorChangedListener != null && rst) {
            operatorChangedListener.refreshStatus();
            operatorChangedListener.onOperatorStepChanged();
        }
        // Returns true whenever the history is non-empty, whether or not a slot was written.
        return true;
    }

    /**
     * 回退一步
     */
    public void backStep() {
        if (!canBack()) {
            return;
        }
        StepOp tmpStepObj = linkedStackIndex == -1 ? linkedStep.get(0)
                : linkedStep.get(linkedStackIndex);
        ArtDefault.Obj[] tmps = tmpStepObj.elements;
        // A step whose last slot is still empty is incomplete, so it is not undone and the index
        // stays.
        if (tmps == null || tmps.length == 0 || tmps[tmps.length - 1] == null) {
            return;
        }

        // The listener receives the current step's objects before the index moves back, so it can
        // revert that step.
        if (operatorChangedListener != null) {
            operatorChangedListener.onOperatorStepBack(tmpStepObj.operation, tmps);
        }
        linkedStackIndex--;
        if (operatorChangedListener != null) {
            operatorChangedListener.refreshStatus();
        }
    }

    /** 恢复一步 */
    public void nextStep() {
        if (!canNext()) {
            return;
        }
        // Redo re-applies the step just after the current one; from -1 that is the first entry.
        final int nextIndex = linkedStackIndex + 1;
        StepOp tmpStepObj = linkedStep.get(nextIndex);
        ArtDefault.Obj[] tmps = tmpStepObj.elements;
        if (tmps == null || tmps.length == 0 || tmps[tmps.length - 1] == null) {
            return;
        }
        // The index moves before the listener is told, so canBack and canNext already reflect the
        // redo when refreshStatus runs.
        linkedStackIndex = nextIndex;
        if (operatorChangedListener != null) {
            operatorChangedListener.onOperatorStepNext(tmpStepObj.operation, tmps);
        }
        if (operatorChangedListener != null) {
            operatorChangedListener.refreshStatus();
        }
    }

    /**
     * With 3 steps at index 1, redo is possible because 1 < 2, but not at index 2; the first
     * clause covers a single step that was undone to -1.
     */
    public boolean canNext() {
        return !linkedStep.isEmpty() && linkedStackIndex == -1
                || linkedStep.size() > 1 && linkedStackIndex < linkedStep.size() - 1;
    }

    /**
     * Holds for a non-empty list whose index is 0 or above, e.g. one step at index 0 can be undone
     * once, which leaves -1.
     */
    public boolean canBack() {
        return !linkedStep.isEmpty() && linkedStackIndex == 0
                || linkedStep.size() > 1 && linkedStackIndex - 1 > -1;
    }

    /**
     * Empties the history and restarts the key seed from the current time.
     */
    public void gone() {
        generateId = System.currentTimeMillis();
        if (linkedStep != null) {
            linkedStep.clear();
        }
    }

    /** 深拷贝 */
    public LinkedStepOperator deepCopy() {
        // Copies each step with StepOp.deepCopy and keeps the key seed and current index, so undo
        // and redo resume at the same position; the listener is not carried over.
        LinkedList<StepOp> data = new LinkedList<>();
        if (linkedStep != null) {
            int size = linkedStep.size();
            for (int i = 0; i < size; i++) {
                data.add(linkedStep.get(i).deepCopy());
            }
        }
        LinkedStepOperator newLinkedStep = new LinkedStepOperator(data);
        newLinkedStep.generateId = generateId;
        newLinkedStep.linkedStackIndex = linkedStackIndex;
        return newLinkedStep;
    }

    /**
     * Returns an empty operator with a fresh seed; none of this instance's steps are copied.
     */
    public LinkedStepOperator deepCopyNewId() {
        LinkedStepOperator newLinkedStep = new LinkedStepOperator();
        newLinkedStep.generateId = System.currentTimeMillis();
        return newLinkedStep;
    }

    /**
     * Callbacks fired by backStep, nextStep and putStepData; refreshStatus follows each of them,
     * so the receiver can query canBack and canNext again.
     */
    public interface OperatorChangedListener {

        void onOperatorStepBack(String operatorType, ArtDefault.Obj[] objs);

        void onOperatorStepNext(String operatorType, ArtDefault.Obj[] objs);

        void refreshStatus();

        void onOperatorStepChanged();
    }

    private OperatorChangedListener operatorChangedListener;

    public void setStepChangedListener(OperatorChangedListener listener) {
        this.operatorChangedListener = listener;
    }

}
