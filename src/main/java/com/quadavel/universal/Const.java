/*
 * Gathers the app's shared constants into static nested holders, one per area: service keys, API
 * and web hosts, web page paths, cache keys, Intent extra keys, request codes, paper and print
 * limits, event names and date formats. Const itself has no instance state, and its members are
 * read by qualified name, such as Const.DOC.ROOT_FOLDER_ID. Three nested classes are exceptions:
 * RxDocOperationEvent, RxDocManageEvent and RxJSCallEvent are small mutable value holders that
 * code elsewhere creates and passes between components.
 */
package com.quadavel.universal;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Const is final and declares only static members, so callers reach every value through the nested
 * holder names rather than through an instance.
 */
final
public class Const {
    //app tag
    public static final String TAG = "app_com.quadavel";

    /**
     * 基础常量
     */
    final public static class KEY{
        //微信
        final public static String WECHAT = "YOUR_WECHAT_APP_ID";
        final public static String WECHAT_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
        //Bugly
        final public static String BUGLY = "YOUR_BUGLY_APP_ID";
    };

    /**
     * 网络配置
     */
    final public static class HTTP{
        /**
         * There are three API base addresses, two for debug and one for release. Each ends in a
         * slash, so a relative request path can be appended to it directly.
         */
        final public static String HOST_DEBUG =  "https://apitest.printapp.example/api/";
        final public static String HOST_DEBUG2 =  "https://apitest2.printapp.example/api/";
        final public static String HOST_RELEASE =  "https://api.printapp.example/api/";

        final public static String HOST_WEB_DEBUG =  "https://app.printapp.example/";
        final public static String HOST_WEB_RELEASE =  "https://web.printapp.example/";
    }

    /**
     * The web hosts above end in a slash and these paths have no leading slash. So
     * HOST_WEB_RELEASE + FUNC_VIP, for example, joins into one page address with a single
     * separator.
     */
    final public static class PATH{
        //灵感模板
        final public static String FUNC_INFLATE = "mateapp/#/industry-template";
        //分类模板
        final public static String FUNC_TEMPLATE = "mateapp/#/classify-template";
        //云标签
        final public static String FUNC_CLOUD = "mateapp/#/expansion";
        //会员
        final public static String FUNC_VIP = "mateapp/#/member";
    }

    /**
     * 用户
     */
    final public static class USER{
        //缓存的用户数据
        final public static String CACHE_LOGIN_DATA = "CACHE_LOGIN_DATA";
    }

    /**
     * 登录
     */
    final public static class LOGIN{
        //忘记密码请求码
        public static final int REQ_PWD_FORGOT = 1;
        //退出登录标识（界面跳转）
        public static final String LOGIN_CAN_BACK = "LOGIN_CAN_BACK";
        /**
         * This extra key sits beside LOGIN_CAN_BACK. Its value equals its name, as with the other
         * keys here.
         */
        public static final String LOGIN_FORCE = "LOGIN_FORCE";
        //用户协议同意
        public static final String LOGIN_PROTOCOL_AGREE = "LOGIN_PROTOCOL_AGREE";
    }

    /**
     * 主界面
     */
    final public static class MAIN{
        /**
         * Each extra key's value equals its own name, so the main screen reads its launch reason
         * and tab choices under these exact strings.
         */
        public static final String LAUNCH_SHOW_REASON = "LAUNCH_SHOW_REASON";
        public static final String LAUNCH_TAB_MAIN = "LAUNCH_TAB_MAIN";
        public static final String LAUNCH_TAB_SUB = "LAUNCH_TAB_SUB";

        //文件操作
        public static final class RxDocOperationEvent{
            //正常
            public static final int FLAG_NORMAL = 0;
            //剪切
            public static final int FLAG_CLIP = 1;
            //重命名
            public static final int FLAG_RENAME = 1 << 1;
            //删除
            public static final int FLAG_DELETE = 1 << 2;
            //全选
            public static final int FLAG_SELECT_ALL = 1 << 3;
            /**
             * flag holds one FLAG_ value or a bitwise OR of several. FLAG_NORMAL is 0 and the
             * others are distinct powers of two: 1, 2, 4 and 8. So FLAG_CLIP | FLAG_DELETE is 5,
             * and a receiver tests each flag with (flag & FLAG_X) != 0.
             */
            public int flag;
            public RxDocOperationEvent(int _flag){
                flag = _flag;
            }
        }

        //文件管理
        public static final class RxDocManageEvent{
            //true -> 显示管理栏
            public boolean isShow;
            //选中数量
            public Integer selectCount;
            //是否有选中的文件夹
            public boolean hasDirectory = false;
            /**
             * The constructor leaves hasDirectory at false, so a sender that has a selected folder
             * must set it after construction. selectCount is a boxed Integer and may be null.
             */
            public RxDocManageEvent(boolean _isShow, Integer _selectCount){
                isShow = _isShow;
                selectCount = _selectCount;
            }
        }
    }

    /**
     * 文档
     */
    public final static class DOC{
        /**
         * DOC.EXTRA_MODE and ORIGIN.EXTRA_MODE are the same string "EXTRA_MODE", so both name the
         * same Intent extra.
         */
        public static final String EXTRA_MODE = "EXTRA_MODE";
        public static final String EXTRA_SELECT = "EXTRA_SELECT";
        public static final String EXTRA_ID = "EXTRA_ID";
        public static final String EXTRA_PICK = "EXTRA_PICK";
        public static final String EXTRA_EDIT_SET = "EXTRA_EDIT_SET";
        public static final String EXTRA_EXCEL_INDEX = "EXTRA_EXCEL_INDEX";
        public static final int ROOT_FOLDER_ID = 0;
        //搜索分页加载
        public static final int SEARCH_PAGE_SIZE = 50;
    }

    /**
     * EDIT
     */
    final public static class EDIT{
        /**
         * The "EDIT." prefix keeps these keys apart from the unprefixed ORIGIN.EXTRA_DATA
         * ("EXTRA_DATA").
         */
        public static final String EXTRA_DATA = "EDIT.EXTRA_DATA";
        public static final String EXTRA_EXCEL_ALL = "EDIT.EXTRA_EXCEL_ALL";
        public static final String EXTRA_EXCEL_INFO = "EDIT.EXTRA_EXCEL_INFO";
        public static final String EXTRA_SCENE = "EDIT.EXTRA_SCENE";
        //自定义尺寸
        public static final String EXTRA_CUSTOM_WIDTH = "EXTRA_CUSTOM_WIDTH";
        public static final String EXTRA_CUSTOM_HEIGHT = "EXTRA_CUSTOM_HEIGHT";
        public static final String EXTRA_CUSTOM_COLUMN = "EXTRA_CUSTOM_COLUMN";
        //异性纸
        public static final String EXTRA_CUSTOM_PAPER_SHAPE = "EXTRA_CUSTOM_PAPER_SHAPE";

        /**
         * These request codes run from 0x1001 to 0x1006 (4097 to 4102), so they never equal
         * LOGIN.REQ_PWD_FORGOT, which is 1.
         */
        public static final int REQ_CONTENT_FIXED_INPUT = 0x1001;
        public static final int REQ_CONTENT_SERIAL_START = 0x1002;
        public static final int REQ_CONTENT_SERIAL_PREFIX = 0x1003;
        public static final int REQ_CONTENT_SERIAL_SUFFIX = 0x1004;
        public static final int REQ_DOUBLE_INPUT_TEXT_NORMAL = 0x1005;
        public static final int REQ_DOUBLE_INPUT_TEXT_STEP = 0x1006;
    }

    /**
     * photo
     */
    final public static class PHOTO{
        //自定义尺寸
        public static final String EXTRA_CUSTOM_WIDTH = "PHOTO_EXTRA_CUSTOM_WIDTH";
        /**
         * The PHOTO and PDF size keys carry their own prefix, while the EDIT ones do not. So EDIT,
         * PHOTO and PDF each use three separate width, height and column keys.
         */
        public static final String EXTRA_CUSTOM_HEIGHT = "PHOTO_EXTRA_CUSTOM_HEIGHT";
        public static final String EXTRA_CUSTOM_COLUMN = "PHOTO_EXTRA_CUSTOM_COLUMN";

        /**
         * This is the upper bound on how many images can be picked in one selection: 10.
         */
        public static final int  EXTRA_SELECT_COUNT_MAX = 10;
    }

    /**
     * pdf
     */
    final public static class PDF{
        //自定义尺寸
        public static final String EXTRA_CUSTOM_WIDTH = "PDF_EXTRA_CUSTOM_WIDTH";
        public static final String EXTRA_CUSTOM_HEIGHT = "PDF_EXTRA_CUSTOM_HEIGHT";
        public static final String EXTRA_CUSTOM_COLUMN = "PDF_EXTRA_CUSTOM_COLUMN";
    }

    /**
     * origin
     */
    final public static class ORIGIN {
        public static final String EXTRA_DATA = "EXTRA_DATA";
        public static final String EXTRA_MODE = "EXTRA_MODE";
        public static final String EXTRA_TITLE = "EXTRA_TITLE";
        public static final String EXTRA_DATA2 = "EXTRA_DATA2";
        public static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
        public static final String EXTRA_COLOR = "EXTRA_COLOR";
        public static final String MOBILE_LANGUAGE = "MOBILE_LANGUAGE";
        public static final String LANGUAGE_SETTING_CACHE = "LANGUAGE_SETTING_CACHE";
        /**
         * The language setting uses "SYSTEM" as its default value, a string separate from the key
         * names around it.
         */
        public static final String LANGUAGE_SETTING_DEFAULT = "SYSTEM";
        public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
        //wechat
        public static final String EXTRA_WECHAT_CODE = "EXTRA_WECHAT_CODE";
        public static final String EXTRA_WECHAT_OPEN_ID = "EXTRA_WECHAT_OPEN_ID";
        //纸张
        public static final int PAPER_WIDTH_MAX = 200;
        /**
         * Paper width spans 10 to 200 and defaults to 40. Height spans 10 to 200 and defaults to
         * 30. Each default lies inside its range.
         */
        public static final int PAPER_WIDTH_MIN = 10;
        public static final int PAPER_WIDTH_DEFAULT = 40;

        public static final int PAPER_HEIGHT_MAX = 200;
        public static final int PAPER_HEIGHT_MIN = 10;
        public static final int PAPER_HEIGHT_DEFAULT = 30;

        /**
         * Gap spans 1 to 10 with default 2. Columns span 1 to 3 with default 1.
         */
        public static final int PAPER_GAP_MAX = 10;
        public static final int PAPER_GAP_MIN = 1;
        public static final int PAPER_GAP_DEFAULT = 2;

        public static final int PAPER_COLUMN_MAX = 3;
        public static final int PAPER_COLUMN_MIN = 1;
        public static final int PAPER_COLUMN_DEFAULT = 1;

        /**
         * Print count has two upper bounds, 999 and 99. Its minimum and default are both 1.
         */
        public static final int PRINT_COUNT_MAX = 999;
        public static final int PRINT_COUNT_MAX2 = 99;
        public static final int PRINT_COUNT_MIN = 1;
        public static final int PRINT_COUNT_DEFAULT = 1;
        //图片抖动范围
        public static final int DITHER_MAX = 200;
        /**
         * Dither spans 1 to 200 and defaults to 100. BINARY_LIMIT below is one fixed value, not a
         * range.
         */
        public static final int DITHER_MIN = 1;
        public static final int DITHER_DEFAULT = 100;
        //图片二值化
        public static final int BINARY_LIMIT = 150;
        //文档模式
        public static final String DOC_STYLE = "DOC_STYLE";
        //保存常用数据
        public static final String KEY_SHARE_PREFERENCE = "KEY_SHARE_PREFERENCE";
    }

    /**
     * WIDGET
     */
    final public static class WIDGET {
        //事件标识
        public static final String EV_WECHAT_PAY_REQ = "EV_WECHAT_PAY_REQ";
        /**
         * These event names are plain strings, each equal to its constant's name.
         */
        public static final String EV_WECHAT_PAY_RESP = "EV_WECHAT_PAY_RESP";
        public static final String EV_EXIT = "EV_EXIT";
        public static final String EV_TEMPLATE = "EV_TEMPLATE";
        public static final String FONT_SYSTEM_DEFAULT = "AppFont";
        /**
         * Every format is built with Locale.ENGLISH, so the output does not depend on the device
         * locale. These are shared static instances, not constants.
         */
        public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        public static SimpleDateFormat yyyyMMdd2 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        /**
         * This pattern gives month and day, then hour, minute and second, joined by '-'. The
         * result contains no '/' or ':'.
         */
        public static SimpleDateFormat MMddHHmmss = new SimpleDateFormat("MMdd-HH-mm-ss", Locale.ENGLISH);
        public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        public static SimpleDateFormat yyyyMMddHHmm2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        //-------------------- 微信支付
        public static final int STATUS_WECHAT_PAY_SUCC = 0;//成功
        public static final int STATUS_WECHAT_PAY_CANCEL = 1;//取消
        public static final int STATUS_WECHAT_PAY_ERROR = -1;//错误
        //发布js点击的事件
        public static final class RxJSCallEvent{
            /**
             * ev holds the event name and obj an untyped payload. A receiver must check ev before
             * it casts obj.
             */
            public String ev;
            public Object obj;
            public RxJSCallEvent(String _ev, Object _obj){
                this.ev = _ev;
                this.obj = _obj;
            }
        }
    }
}
