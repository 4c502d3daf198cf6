/*
 * Holds the shared constants for a social-security certification client: Intent extra and
 * preference keys, request and result codes, status values and type flags. The class only declares
 * static final fields, so callers read them directly and keep no state here. Int codes matter only
 * by their numbers: some values repeat across groups, so a code is unambiguous only within the
 * handler that receives it. String keys must match exactly between the writer and the reader of
 * the same extra or setting.
 */
package cn.teldanor.socialsec.client;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String ERROR_MESSAGE = "error_msg";
    /**
     * Certification statuses are held as literal text, so a status read from elsewhere is
     * recognised only if it equals one of these strings character for character.
     */
    public static final String CERT_STATUS_READY= "待认证";
    public static final String CERT_STATUS_SUBMITTED = "已提交";
    public static final String CERT_STATUS_OVER = "认证期已结束";
    public static final String CERT_STATUS_RESUBMIT= "重新认证";
    public static final String CERT_STATUS_PROCESSING = "认证中";
    public static final String CERT_STATUS_UNKNOWN = "未知";
    // 登录扫码用的ActivityForResult的RequestCode
    public static final int SCAN_BARCODE_FOR_RELOGIN = 100;
    /**
     * The two scan request codes, 100 and 101, are the same numbers as the menu action ids and two
     * of the activity result codes, so a handler tells them apart only by the callback it runs in.
     */
    public static final int SCAN_BARCODE_FOR_CERT = 101;
    public static final String QCODE_RESULT = "qcode_result";
    /**
     * Booleans are passed as these strings, so readers compare with equals on the text rather than
     * parsing a boolean.
     */
    public static final String CONSTANTS_TRUE = "true";
    public static final String CONSTANTS_FALSE = "false";
    public static final String SAVE_STATUS = "save_status";
    public static final String ID_CARD_ID = "id_card_id";
    public static final String USER_IDCARD_ID = "user_idcard_id";
    public static final String USER_NAME = "user_name";
    public static final String TASK_INFO = "task_info";
    /**
     * Marks a value that has not been set yet; -1 lies outside every non-negative code and count
     * below.
     */
    public static final int VAR_NOT_INITIATE = -1;
    public static final int MENU_HELP_ACTION_ID = 100;
    public static final int MENU_SHARE_ACTION_ID = 101;
    public static final String DISPLAY_FUNC_INTRO = "display_func_intro";
    public static final int MANUAL_INPUT_USER_INFO = 1001;
    public static final int QCODE_INPUT_USER_INFO = 1002;
    public static final int ACTIVITY_REQ_CODE = 1;
    /**
     * The success results are 100 and 99 while failure is 101, so a caller must test each code by
     * value; a range check such as "at most 100" would also accept 99 but not 102.
     */
    public static final int ACTIVITY_RET_CODE_SUCCESS = 100;
    public static final int ACTIVITY_RET_CODE_SUCCESS_2 = 99;
    public static final int ACTIVITY_RET_CODE_FAIL = 101;
    public static final int ACTIVITY_RET_CODE_SUCCESS_WITH_GIFT = 102;
    public static final int EXT_PIC_TAKEN_CODE= 4;
    public static final int EXT_VIDEO_TAKEN_CODE = 5;
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_IDCARD_NUM = "extra_idcard_num";
    public static final String EXTRA_VALIDATE_CODE = "extra_validate_code";
    public static final String EXTRA_CONSTANT_DELETE_ENABLE = "delete_enalbe";
    public static final String EXTRA_CONSTANT_ZIP_ENABLE = "zip_enable";
    public static final String EXTRA_CONSTANT_PERSON_ID_CARD = "personIdCard";
    public static final String EXTRA_CERT_FORM_ID = "extra_cert_form_id";
    public static final String EXTRA_DEPARTMENT = "extra_department";
    public static final String EXTRA_SERVICE_UNIT  = "extra_service_unit";
    public static final int PIC_VIDEO_REQUEST_CODE = 2;
    public static final int PIC_VIDEO_RECAPTURE_REQUEST_CODE = 3;
    /**
     * Has the same value, 3, as the recapture request code, so both arrive as one case when a
     * handler matches on the number.
     */
    public static final int TAKE_PICTURE_REFRESH_VIEW_CODE = 3;
    public static final int PIC_TAKEN_INFO_CODE = 6;
    public static final String PIC_TAKEN_RESULT = "pic_result";
    public static final String VIDEO_TAKEN_RESULT = "video_result";
    public static final String PIC_TAKEN_SIZE= "pic_taken_size";
    public static final String PIC_TAKEN_PATH = "pic_taken_uri";
    public static final String VIDEO_TAKEN_SIZE= "video_taken_size";
    public static final String VIDEO_TAKEN_PATH = "video_taken_uri";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String ZIP_FILE_PATH = "zip_file_path";
    public static final String ZIP_FILE_MD5 = "zip_file_md5";
    public static final String ZIP_FILE_SIZE = "zip_file_size";
    /**
     * Extends the media types 1 and 2 with a third, card-image kind.
     */
    public static final int MEDIA_TYPE_IMAGE_IDCARD = 3;
    public static final String USER_INFO_INPUT_TYPE = "user_info_input_type";
    public static final String USER_INFO = "user_info";

    // 准备上传时的状态
    public static final int NOT_UPLOAD = 1;
    /**
     * Upload states run from 1 to 5 with no gaps, so each value names exactly one state.
     */
    public static final int INFO_NOT_COMPLETE = 2;
    public static final int UPLOAD_SUCCESS = 3;
    public static final int UPLOAD_FAILED = 4;
    public static final int READY_4_UPLOAD = 5;
    /**
     * Equals UPLOAD_SUCCESS, 3, so the two cannot both be stored in one field and still be told
     * apart.
     */
    public static final int NO_ACTIVE_TASK_LAUNCH = 3;
    // 启动的Activity类型
    public static final int TASK_DETAIL_LAUNCH_MODE_CREATE = 1;
    /**
     * Launch modes 1 to 3 are stored under the TASK_LAUNCH_MODE key below.
     */
    public static final int TASK_DETAIL_LAUNCH_MODE_EDIT = 2;
    public static final int TASK_DETAIL_LAUNCH_MODE_EDIT_WITH_WARNING = 3;
    public static final String TASK_LAUNCH_MODE = "task_wizard_launch_mode";
    public static final int SCAN_DELAY = 30000;

    /**
     * The camera values act as bits: rear is 1, front is 2, and both is 3, which equals 1 | 2, so
     * a test such as value & ONLY_FRONT_CAMERA finds a front camera in either case.
     */
    public static final int NO_AVAILABLE_CAMERA = 0;
    public static final int ONLY_REAR_CAMERA = 1;
    public static final int ONLY_FRONT_CAMERA = 2;
    public static final int BOTH_FRONT_REAR_CAMERA = 3;

    public static final int PRIMARY_ACCOUNT_TYPE = 1;
    public static final int OTHER_ACCOUNT_TYPE = 0;

    public static final String EZID_ENTITY = "ezid_entity";
    public static final String EZID_FOLDER_NAME = "ezid";
    public static final String EZID_NEWS_BEAN = "ezid_news_bean";
    public static final String EZID_CERT_PERSON_ID = "ezid_cert_person_id";
    public static final String LAST_USED_SCAN_METHOD = "last_used_scan_method";
    public static final int SCAN_METHOD_IDCARD = 1;
    public static final int SCAN_METHOD_BARCODE = 2;
    public static final String EXTRA_SCAN_MODE = "scan_mode";
    /**
     * Shares value 1 with ACTIVITY_REQ_CODE.
     */
    public static final int SCANNIN_REQUEST_CODE = 1;
}
