/*
 * Holds the app's server endpoints as public static final strings, each built by joining BASE_URL
 * and a relative path ending in .do. BASE_URL comes from System.getProperty, so none of these
 * strings is a compile-time constant. They are computed during class initialization in declaration
 * order, and other classes read them at run time instead of inlining them. Section comments group
 * the constants by feature, and their path prefixes mostly match those groups, though several
 * entries sit under another area's prefix. Two entries are format strings with an id placeholder;
 * no other entry carries a query part.
 */
package api;

/**
 * The server's addresses. Each URL is BASE_URL followed by a path, so the one setting BASE_URL
 * points the whole app at a server. BASE_URL is read once, when this class loads, from the system
 * property "kyy.server"; without it the app talks to the server stand-in on this machine
 * (stubs/server/StubServer, which serves every path below). network/api/ApiClient takes the same
 * BASE_URL. Names that callers use for the same call share one path.
 */
public final class ApiUrls {

    /**
     * Ends with "/". Example: -Dkyy.server=http://127.0.0.1:18081/ moves every call to port 18081.
     */
    public static final String BASE_URL = System.getProperty("kyy.server", "http://127.0.0.1:18080/");

    // User and login
    public static final String REAUTH_URL = BASE_URL + "user/reauth.do";
    public static final String URL_LOGIN_BY_CODE = BASE_URL + "user/loginByCode.do";
    public static final String URL_LOGIN_BY_PASSWORD = BASE_URL + "user/loginByPassword.do";
    public static final String URL_LOGIN_BY_WECHAT = BASE_URL + "user/loginByWechat.do";
    public static final String URL_BIND_PHONE = BASE_URL + "user/bindPhone.do";
    public static final String URL_SEND_VERIFICATION = BASE_URL + "user/sendCode.do";
    /**
     * USER_INFO and userInfoUrl point at different paths, user/info.do and user/homeInfo.do. When
     * reusing one, check its path, not its name.
     */
    public static final String USER_INFO = BASE_URL + "user/info.do";
    public static final String userInfoUrl = BASE_URL + "user/homeInfo.do";
    /**
     * These four names all resolve to user/update.do. Changing the path of only one would split
     * callers of the same call across two server paths.
     */
    public static final String UPDATE_USER_INFO = BASE_URL + "user/update.do";
    public static final String updateUserInfoUrl = BASE_URL + "user/update.do";
    public static final String URL_UPDATE_USER_INFO = BASE_URL + "user/update.do";
    public static final String SUBMIT_USER_INFO = BASE_URL + "user/update.do";
    /**
     * This is not another name for the update path above; it resolves to user/completePregnant.do.
     */
    public static final String URL_SAVE_USER_INFO = BASE_URL + "user/completePregnant.do";
    public static final String URL_SAVE_BABY_INFO = BASE_URL + "user/completeBaby.do";
    /**
     * URL_SET_PREPARE_STATE and URL_SWITCH_TO_PREPARE share user/state/prepare.do. The three state
     * switches differ only in the last path segment.
     */
    public static final String URL_SET_PREPARE_STATE = BASE_URL + "user/state/prepare.do";
    public static final String URL_SWITCH_TO_PREPARE = BASE_URL + "user/state/prepare.do";
    public static final String URL_SWITCH_TO_PREGNANT = BASE_URL + "user/state/pregnant.do";
    public static final String URL_SWITCH_TO_BABY_BIRTH = BASE_URL + "user/state/babyBirth.do";
    /**
     * HOSPITAL_ID, USER_HOSPITAL and ACCOMPANY_HOSPITAL all resolve to user/hospital.do. That path
     * is separate from HOSPITAL_INFO (inquiry/hospital.do) and HOSPITAL_DETAIL
     * (hospital/detail.do) further down.
     */
    public static final String HOSPITAL_ID = BASE_URL + "user/hospital.do";
    public static final String USER_HOSPITAL = BASE_URL + "user/hospital.do";
    public static final String ACCOMPANY_HOSPITAL = BASE_URL + "user/hospital.do";
    /**
     * Reading and writing the notify setting use two paths, get.do and update.do, under the same
     * user/notify/ prefix.
     */
    public static final String NOTIFY_SETTING = BASE_URL + "user/notify/get.do";
    public static final String UPDATE_NOTIFY_SETTING = BASE_URL + "user/notify/update.do";
    public static final String PUSH_BIND = BASE_URL + "user/push/bind.do";

    // Babies and growth diary
    public static final String URL_ADD_BABY = BASE_URL + "baby/add.do";
    /**
     * Baby entries use two prefixes: add, delete and icon update go under baby/, while
     * GET_BABY_URL and POST_CREATE_BABY_URL go under growth/ with the diary paths.
     */
    public static final String URL_DELETE_BABY = BASE_URL + "baby/delete.do";
    public static final String updateBabyIconUrl = BASE_URL + "baby/updateIcon.do";
    public static final String GET_BABY_URL = BASE_URL + "growth/baby.do";
    public static final String POST_CREATE_BABY_URL = BASE_URL + "growth/createBaby.do";
    public static final String GET_MY_BABY_GROWTH_ALBUM_URL = BASE_URL + "growth/list.do";
    /**
     * CREATE_DIARY resolves to growth/create.do, beside the list and delete paths under growth/.
     */
    public static final String CREATE_DIARY = BASE_URL + "growth/create.do";
    public static final String REMOVE_BABY_GROWTH_ALBUM_RECORD_URL = BASE_URL + "growth/delete.do";

    // Common
    public static final String CURRENT_TIME = BASE_URL + "common/time.do";
    /**
     * UPLOAD_FILE and uploadFileUrl both resolve to file/upload.do. Likewise, the three names
     * below all resolve to config/plat.do.
     */
    public static final String UPLOAD_FILE = BASE_URL + "file/upload.do";
    public static final String uploadFileUrl = BASE_URL + "file/upload.do";
    public static final String PLAT_CONFIG = BASE_URL + "config/plat.do";
    public static final String platConfig = BASE_URL + "config/plat.do";
    public static final String platConfigUrl = BASE_URL + "config/plat.do";
    public static final String SHARE_INFO = BASE_URL + "config/share.do";
    public static final String FRONT_PAGE_URL = BASE_URL + "config/frontPage.do";
    public static final String NAV_LIST = BASE_URL + "config/nav.do";
    /**
     * HOST_INDEX is the only entry under home/.
     */
    public static final String HOST_INDEX = BASE_URL + "home/index.do";
    /**
     * BANNER, BANNER_LIST and KNOWLEDGE_BANNER resolve to the same banner/list.do, so the URL
     * alone cannot tell their calls apart; any difference between them lies outside the URL.
     */
    public static final String BANNER = BASE_URL + "banner/list.do";
    public static final String BANNER_LIST = BASE_URL + "banner/list.do";
    public static final String KNOWLEDGE_BANNER = BASE_URL + "banner/list.do";
    /**
     * VERSION_HISTORY sits under setting/, a prefix no other entry uses.
     */
    public static final String VERSION_HISTORY = BASE_URL + "setting/versions.do";
    public static final String FEEDBACK_SUBMIT = BASE_URL + "feedback/submit.do";
    public static final String FEEDBACK_HISTORY = BASE_URL + "feedback/list.do";
    public static final String ALL_CITY = BASE_URL + "city/all.do";
    public static final String HOT_CITY = BASE_URL + "city/hot.do";

    // Articles

    /** A format: String.format(ARTICLE_DETAIL, id). */
    public static final String ARTICLE_DETAIL = BASE_URL + "article/detail.do?id=%s";

    /** A format: String.format(HELP_ARTICLE, id). */
    public static final String HELP_ARTICLE = BASE_URL + "article/detail.do?id=%s";
    /**
     * READ_ARTICLE and the list paths below carry no id placeholder, unlike the two format strings
     * above. Because BASE_URL is part of those format strings, a '%' in the configured server
     * address would also be read by String.format as a specifier.
     */
    public static final String READ_ARTICLE = BASE_URL + "article/read.do";
    public static final String URL_ARTICLE_CATEGORY = BASE_URL + "article/category.do";
    public static final String URL_ARTICLE_LIST = BASE_URL + "article/list.do";
    /**
     * article/health.do and article/education.do each have two names, while KNOWLEDGE_ARTICLE_LIST
     * has one.
     */
    public static final String HEALTH_ARTICLE_LIST = BASE_URL + "article/health.do";
    public static final String healthUrl = BASE_URL + "article/health.do";
    public static final String EDUCATION_ARTICLE_LIST = BASE_URL + "article/education.do";
    public static final String educationUrl = BASE_URL + "article/education.do";
    public static final String KNOWLEDGE_ARTICLE_LIST = BASE_URL + "article/knowledge.do";
    /**
     * KNOWLEDGE_CONFIG is listed with the articles but resolves under config/, beside plat.do and
     * share.do.
     */
    public static final String KNOWLEDGE_CONFIG = BASE_URL + "config/knowledge.do";

    // Guard service, device and lease
    public static final String SERVICE_INFO = BASE_URL + "guard/service/info.do";
    /**
     * SERVICE_INFO, serviceInfoUrl and GUARD_SERVICE_INFO all resolve to guard/service/info.do.
     * SERVICE_DETAIL and serviceDetailUrl likewise share guard/service/detail.do.
     */
    public static final String serviceInfoUrl = BASE_URL + "guard/service/info.do";
    public static final String GUARD_SERVICE_INFO = BASE_URL + "guard/service/info.do";
    public static final String SERVICE_DETAIL = BASE_URL + "guard/service/detail.do";
    public static final String serviceDetailUrl = BASE_URL + "guard/service/detail.do";
    public static final String SERVICE_LIST = BASE_URL + "guard/service/list.do";
    public static final String DELETE_SERVICE = BASE_URL + "guard/service/delete.do";
    public static final String OPEN_SERVICE = BASE_URL + "guard/service/open.do";
    /**
     * Resolves to guard/service/hospitalOpen.do, a different path from OPEN_SERVICE's open.do.
     */
    public static final String hospitalOpenServiceInfoUrl = BASE_URL + "guard/service/hospitalOpen.do";
    public static final String specialAccountUrl = BASE_URL + "guard/service/specialAccount.do";
    /**
     * Device check and unbind sit under guard/device/, apart from the meter bind and unbind paths
     * under blood/meter/.
     */
    public static final String checkDeviceUrl = BASE_URL + "guard/device/check.do";
    public static final String unbindUrl = BASE_URL + "guard/device/unbind.do";
    /**
     * Lease paths come in plain and hospital pairs: info.do with hospitalInfo.do, and submit.do
     * with hospitalSubmit.do.
     */
    public static final String LEASE_INFO = BASE_URL + "guard/lease/info.do";
    public static final String HOSPITAL_LEASE_INFO = BASE_URL + "guard/lease/hospitalInfo.do";
    public static final String SUBMIT_LEASE = BASE_URL + "guard/lease/submit.do";
    public static final String SUBMIT_HOSPITAL_LEASE = BASE_URL + "guard/lease/hospitalSubmit.do";
    public static final String LEASE_CONTRACT = BASE_URL + "guard/lease/contract.do";
    public static final String CONFIRM_LEASE = BASE_URL + "guard/lease/confirm.do";
    /**
     * ID_CARD_OCR resolves under guard/lease/ together with the other lease paths.
     */
    public static final String ID_CARD_OCR = BASE_URL + "guard/lease/idCardOcr.do";
    public static final String MONITOR_SETTING = BASE_URL + "guard/monitor/setting.do";
    public static final String BREAK_TIME = BASE_URL + "guard/monitor/breakTime.do";

    // Monitor reports
    public static final String reportListUrl = BASE_URL + "report/list.do";
    /**
     * reportListUrl and GUARD_RECORD_LIST share report/list.do.
     */
    public static final String GUARD_RECORD_LIST = BASE_URL + "report/list.do";
    public static final String reportDetailUrl = BASE_URL + "report/detail.do";
    public static final String START_RECORD = BASE_URL + "report/start.do";
    public static final String STOP_RECORD = BASE_URL + "report/stop.do";
    /**
     * Despite its general name, reportUrl is another name for STOP_RECORD's report/stop.do, not
     * for the list or detail path.
     */
    public static final String reportUrl = BASE_URL + "report/stop.do";
    public static final String UPLOAD_VOICE = BASE_URL + "report/voice.do";
    public static final String DELETE_REPORT = BASE_URL + "report/delete.do";
    /**
     * Single and batch data uploads use different paths, report/data/upload.do and
     * report/data/batch.do.
     */
    public static final String UPLOAD_MONITOR_DATA = BASE_URL + "report/data/upload.do";
    public static final String batchUrl = BASE_URL + "report/data/batch.do";
    /**
     * Four names resolve to report/interpret/validate.do. APPLY_INTERPRET is the only other path
     * under that prefix.
     */
    public static final String VALIDATE_INTERPRET = BASE_URL + "report/interpret/validate.do";
    public static final String validateReportUrl = BASE_URL + "report/interpret/validate.do";
    public static final String checkInterpretUrl = BASE_URL + "report/interpret/validate.do";
    public static final String INTERPRET_VALIDATE = BASE_URL + "report/interpret/validate.do";
    public static final String APPLY_INTERPRET = BASE_URL + "report/interpret/apply.do";

    // Guard messages
    public static final String messageListUrl = BASE_URL + "message/list.do";
    /**
     * readMessageUrl and markReadUrl share message/read.do, which is distinct from READ_MESSAGE
     * (moment/message/read.do) in the moment section.
     */
    public static final String unreadCountUrl = BASE_URL + "message/unreadCount.do";
    public static final String readMessageUrl = BASE_URL + "message/read.do";
    public static final String markReadUrl = BASE_URL + "message/read.do";

    // Guard orders and pay
    public static final String ORDER_LIST = BASE_URL + "order/list.do";
    /**
     * orderDetailUrl (order/detail.do) and ORDER_DETAIL_URL (disease/order/detail.do) differ only
     * in letter case yet point at different paths, so picking the wrong one still compiles and
     * calls the other endpoint.
     */
    public static final String orderDetailUrl = BASE_URL + "order/detail.do";
    public static final String REFUND_ORDER_LIST = BASE_URL + "order/refund/list.do";
    public static final String refundOrderDetailUrl = BASE_URL + "order/refund/detail.do";
    public static final String BUY_SERVICE = BASE_URL + "order/buyService.do";
    /**
     * payUrl is another name for BUY_SERVICE, and renewUrl for RENEW_ORDER.
     */
    public static final String payUrl = BASE_URL + "order/buyService.do";
    public static final String RENEW_ORDER = BASE_URL + "order/renew.do";
    public static final String renewUrl = BASE_URL + "order/renew.do";
    public static final String BUY_EXPERT_PACKAGE = BASE_URL + "order/buyExpertPackage.do";
    public static final String BUY_DOCTOR_INQUIRY = BASE_URL + "order/buyDoctorInquiry.do";
    public static final String BUY_DOCTOR_PACKAGE = BASE_URL + "order/buyDoctorPackage.do";
    /**
     * ORDER_PAY_STATUS and checkPayStatusUrl share order/payStatus.do. The expert pay status and
     * expert notify status each have their own path.
     */
    public static final String ORDER_PAY_STATUS = BASE_URL + "order/payStatus.do";
    public static final String checkPayStatusUrl = BASE_URL + "order/payStatus.do";
    public static final String EXPERT_PAY_STATUS = BASE_URL + "order/expertPayStatus.do";
    public static final String EXPERT_PAY_NOTIFY_STATUS = BASE_URL + "order/expertPayNotifyStatus.do";

    // Blood sugar
    public static final String BLOOD_RECORD_LIST = BASE_URL + "blood/record/list.do";
    public static final String SAVE_BLOOD_RECORD = BASE_URL + "blood/record/save.do";
    public static final String BLOOD_STATISTICS = BASE_URL + "blood/statistics.do";
    public static final String bloodSugarServiceConfig = BASE_URL + "blood/serviceConfig.do";
    /**
     * GET_USER_DEFAULT_HOSPITAL and BIND_HOSPITAL resolve under blood/, not under user/hospital.do
     * or hospital/.
     */
    public static final String GET_USER_DEFAULT_HOSPITAL = BASE_URL + "blood/defaultHospital.do";
    public static final String BIND_HOSPITAL = BASE_URL + "blood/bindHospital.do";
    public static final String BIND_METER = BASE_URL + "blood/meter/bind.do";
    public static final String UNBIND_METER = BASE_URL + "blood/meter/unbind.do";
    public static final String USER_METER_BIND = BASE_URL + "blood/meter/userBind.do";
    public static final String METER_BIND_RECORDS = BASE_URL + "blood/meter/records.do";
    /**
     * There are three goods paths at different depths: blood/goods.do, blood/meter/goods.do and
     * blood/testPaper/goods.do.
     */
    public static final String GOODS_INFO = BASE_URL + "blood/goods.do";
    public static final String METER_GOODS_INFO = BASE_URL + "blood/meter/goods.do";
    public static final String TEST_PAPER_GOODS_INFO = BASE_URL + "blood/testPaper/goods.do";
    public static final String BUY_METER_ORDER = BASE_URL + "blood/order/buyMeter.do";
    public static final String BUY_TEST_PAPER_ORDER = BASE_URL + "blood/order/buyTestPaper.do";
    /**
     * ALIPAY is another name for CHECK_ALIPAY_ORDER, and WX_PAY for CHECK_WECHAT_ORDER; both pairs
     * resolve to check paths under blood/order/.
     */
    public static final String CHECK_ALIPAY_ORDER = BASE_URL + "blood/order/checkAlipay.do";
    public static final String ALIPAY = BASE_URL + "blood/order/checkAlipay.do";
    public static final String CHECK_WECHAT_ORDER = BASE_URL + "blood/order/checkWechat.do";
    public static final String WX_PAY = BASE_URL + "blood/order/checkWechat.do";
    /**
     * RQUEST_ORDER resolves to blood/order/list.do, separate from ORDER_LIST (order/list.do) in
     * the guard orders section.
     */
    public static final String RQUEST_ORDER = BASE_URL + "blood/order/list.do";
    public static final String DELETE_ORDER = BASE_URL + "blood/order/delete.do";
    public static final String CONFIRM_RECEIPT = BASE_URL + "blood/order/confirmReceipt.do";
    public static final String REPAY = BASE_URL + "blood/order/repay.do";
    /**
     * Remind settings use four paths: get.do and set.do, plus switch.do to read the switch and
     * switch/set.do to change it.
     */
    public static final String GET_BLOOD_REMIND = BASE_URL + "blood/remind/get.do";
    public static final String SET_BLOOD_REMIND = BASE_URL + "blood/remind/set.do";
    public static final String GET_BLOOD_REMIND_SWITCH = BASE_URL + "blood/remind/switch.do";
    public static final String SWITCH_BLOOD_REMIND = BASE_URL + "blood/remind/switch/set.do";
    public static final String GET_NOTICE_TIME = BASE_URL + "blood/noticeTime.do";
    public static final String RECIPE = BASE_URL + "blood/recipe.do";
    /**
     * From here to the end of this group the paths use the disease/ prefix. GET_VALID_ORDER and
     * VALID_ORDER share disease/order/valid.do.
     */
    public static final String GET_VALID_ORDER = BASE_URL + "disease/order/valid.do";
    public static final String VALID_ORDER = BASE_URL + "disease/order/valid.do";
    public static final String ORDER_DETAIL_URL = BASE_URL + "disease/order/detail.do";
    public static final String DISEASE_ORDER_LIST = BASE_URL + "disease/order/list.do";
    /**
     * READ_URL, HISTORY_URL and SEND_URL form one of three parallel chat triples, alongside the
     * URL_INQUIRY_ names under inquiry/chat/ and the CHAT_ names under accompany/chat/. Only the
     * prefix tells the triples apart.
     */
    public static final String READ_URL = BASE_URL + "disease/chat/read.do";
    public static final String HISTORY_URL = BASE_URL + "disease/chat/history.do";
    public static final String SEND_URL = BASE_URL + "disease/chat/send.do";

    // Weight
    public static final String WEIGHT_CURVE = BASE_URL + "weight/curve.do";
    public static final String weightInfoUrl = BASE_URL + "weight/info.do";
    public static final String weightListUrl = BASE_URL + "weight/list.do";
    public static final String createWeightUrl = BASE_URL + "weight/create.do";
    public static final String deleteWeightUrl = BASE_URL + "weight/delete.do";

    // Moment: circles, posts, comments, users, messages
    public static final String CIRCLE_CATEGORY_LIST = BASE_URL + "moment/circle/categories.do";
    public static final String CIRCLE_LIST = BASE_URL + "moment/circle/list.do";
    public static final String GUESS_YOU_LIKE = BASE_URL + "moment/circle/guess.do";
    public static final String HOT_FOLLOW = BASE_URL + "moment/circle/hot.do";
    /**
     * Circle follow paths sit under moment/circle/. follow.do has three names (FOLLOW_CIRCLE,
     * FOLLOW_URL, FOLLOW_CIRCLES) and followed.do has two (FOLLOW_CIRCLE_LIST, FOLLOWED_CIRCLES).
     */
    public static final String FOLLOW_CIRCLE = BASE_URL + "moment/circle/follow.do";
    public static final String FOLLOW_URL = BASE_URL + "moment/circle/follow.do";
    public static final String FOLLOW_CIRCLES = BASE_URL + "moment/circle/follow.do";
    public static final String FOLLOW_CIRCLE_LIST = BASE_URL + "moment/circle/followed.do";
    public static final String FOLLOWED_CIRCLES = BASE_URL + "moment/circle/followed.do";
    /**
     * FOLLOWED_POSTS is moment/post/followed.do, not the circle followed.do path above.
     */
    public static final String FOLLOWED_POSTS = BASE_URL + "moment/post/followed.do";
    public static final String MY_POST_LIST = BASE_URL + "moment/post/mine.do";
    public static final String OTHER_USER_POST_LIST = BASE_URL + "moment/post/user.do";
    public static final String POST_DETAIL = BASE_URL + "moment/post/detail.do";
    public static final String DELETE_POST = BASE_URL + "moment/post/delete.do";
    public static final String LIKE_POST = BASE_URL + "moment/post/like.do";
    public static final String SET_SELF_VIEW = BASE_URL + "moment/post/selfView.do";
    public static final String INCR_BROWSE_COUNT = BASE_URL + "moment/post/browse.do";
    public static final String REPORT_POST = BASE_URL + "moment/post/report.do";
    public static final String FORWARD_POST = BASE_URL + "moment/post/forward.do";
    public static final String COMMENT_LIST = BASE_URL + "moment/comment/list.do";
    public static final String ALL_REPLY = BASE_URL + "moment/comment/replies.do";
    public static final String SEND_COMMENT = BASE_URL + "moment/comment/send.do";
    public static final String LIKE_COMMENT = BASE_URL + "moment/comment/like.do";
    public static final String MY_USER_DETAIL = BASE_URL + "moment/user/mine.do";
    public static final String OTHER_USER_DETAIL = BASE_URL + "moment/user/detail.do";
    /**
     * FOLLOW_USER and FOLLOW share moment/user/follow.do. The bare name FOLLOW is therefore the
     * user path, not moment/circle/follow.do or inquiry/doctor/follow.do.
     */
    public static final String FOLLOW_USER = BASE_URL + "moment/user/follow.do";
    public static final String FOLLOW = BASE_URL + "moment/user/follow.do";
    public static final String FOLLOW_USER_LIST = BASE_URL + "moment/user/follows.do";
    public static final String FANS_LIST = BASE_URL + "moment/user/fans.do";
    public static final String MUTUAL_FOLLOW_LIST = BASE_URL + "moment/user/mutual.do";
    public static final String MOMENT_MESSAGES = BASE_URL + "moment/message/list.do";
    public static final String DYNAMIC_MESSAGE_LIST = BASE_URL + "moment/message/dynamic.do";
    /**
     * This is the moment read path; the guard messages read path is message/read.do.
     */
    public static final String READ_MESSAGE = BASE_URL + "moment/message/read.do";

    // Search
    public static final String SEARCH_ALL = BASE_URL + "search/all.do";
    /**
     * Every search path is one level under search/: one per module, plus all.do and module.do.
     */
    public static final String SEARCH_MODULE = BASE_URL + "search/module.do";
    public static final String SEARCH_POST = BASE_URL + "search/post.do";
    public static final String SEARCH_CIRCLE = BASE_URL + "search/circle.do";
    public static final String SEARCH_MERCHANT = BASE_URL + "search/merchant.do";
    public static final String SEARCH_DOCTOR = BASE_URL + "search/doctor.do";
    public static final String SEARCH_USER = BASE_URL + "search/user.do";
    public static final String SEARCH_TOOL = BASE_URL + "search/tool.do";

    // Doctors, hospitals and inquiry
    public static final String DOCTOR_LIST = BASE_URL + "inquiry/doctor/list.do";
    /**
     * Doctor lists mostly sit under inquiry/doctor/, but LOCAL_DOCTOR_LIST and HOSPITAL_DOCTORS
     * resolve under hospital/.
     */
    public static final String BOUGHT_DOCTOR_LIST = BASE_URL + "inquiry/doctor/bought.do";
    public static final String ALL_DOCTOR_LIST = BASE_URL + "inquiry/doctor/all.do";
    public static final String FOLLOW_DOCTOR_LIST = BASE_URL + "inquiry/doctor/followed.do";
    public static final String FAST_INQUIRY_DOCTOR_LIST = BASE_URL + "inquiry/doctor/fast.do";
    public static final String LOCAL_DOCTOR_LIST = BASE_URL + "hospital/doctor/local.do";
    public static final String HOSPITAL_DOCTORS = BASE_URL + "hospital/doctors.do";
    public static final String DOCTOR_DETAIL = BASE_URL + "inquiry/doctor/detail.do";
    public static final String DOCTOR_FOLLOW = BASE_URL + "inquiry/doctor/follow.do";
    public static final String DOCTOR_IS_FOLLOW = BASE_URL + "inquiry/doctor/isFollow.do";
    public static final String DOCTOR_COMMENT_LIST = BASE_URL + "inquiry/doctor/comments.do";
    public static final String DOCTOR_CONFIG = BASE_URL + "inquiry/config.do";
    public static final String USER_FREE_INQUIRY_COUNT = BASE_URL + "inquiry/freeCount.do";
    public static final String HOSPITAL_INFO = BASE_URL + "inquiry/hospital.do";
    public static final String HOSPITAL_DETAIL = BASE_URL + "hospital/detail.do";
    public static final String RECORDING_CONFIG = BASE_URL + "hospital/recordingConfig.do";
    /**
     * URL_INQUIRY_DETAIL and URL_FINISH_INQUIRY sit one level under inquiry/, not under
     * inquiry/chat/ like the three that follow.
     */
    public static final String URL_INQUIRY_DETAIL = BASE_URL + "inquiry/detail.do";
    public static final String URL_FINISH_INQUIRY = BASE_URL + "inquiry/finish.do";
    public static final String MODIFY_USER_MOBILE = BASE_URL + "inquiry/modifyMobile.do";
    public static final String URL_INQUIRY_READ = BASE_URL + "inquiry/chat/read.do";
    public static final String URL_INQUIRY_HISTORY = BASE_URL + "inquiry/chat/history.do";
    public static final String URL_INQUIRY_SEND = BASE_URL + "inquiry/chat/send.do";
    /**
     * HOSPITAL_LIST resolves under hospital/, although it is listed with the inquiry paths.
     */
    public static final String HOSPITAL_LIST = BASE_URL + "hospital/list.do";
    public static final String MY_INQUIRY_LIST = BASE_URL + "inquiry/mine.do";
    public static final String COMPLETE_INQUIRY_INFO = BASE_URL + "inquiry/completeInfo.do";
    public static final String INQUIRY_COMMENT = BASE_URL + "inquiry/comment.do";

    // Accompany
    public static final String ACCOMPANY_GOODS_LIST = BASE_URL + "accompany/goods/list.do";
    /**
     * Despite their general names, GOODS_DETAIL and GOODS_COMMENT_LIST resolve under
     * accompany/goods/, apart from the blood goods paths.
     */
    public static final String GOODS_DETAIL = BASE_URL + "accompany/goods/detail.do";
    public static final String GOODS_COMMENT_LIST = BASE_URL + "accompany/goods/comments.do";
    public static final String ACCOMPANY_ORDER_LIST = BASE_URL + "accompany/order/list.do";
    public static final String BUY_ACCOMPANY = BASE_URL + "accompany/order/buy.do";
    public static final String QUERY_SCHEDULE = BASE_URL + "accompany/schedule.do";
    public static final String UPDATE_APPOINTMENT = BASE_URL + "accompany/appointment/update.do";
    public static final String CHAT_READ = BASE_URL + "accompany/chat/read.do";
    public static final String CHAT_HISTORY = BASE_URL + "accompany/chat/history.do";
    public static final String CHAT_SEND = BASE_URL + "accompany/chat/send.do";
    /**
     * Posts go to accompany/order/comment.do, while the goods comment list reads from
     * accompany/goods/comments.do.
     */
    public static final String ACCOMPANY_COMMENT = BASE_URL + "accompany/order/comment.do";

    // Merchants
    public static final String MERCHANT_LIST = BASE_URL + "merchant/list.do";
    /**
     * MERCHANT_COMMENT (merchant/comment.do) and MERCHANT_COMMENT_LIST (merchant/comments.do)
     * differ by one letter in the path.
     */
    public static final String MERCHANT_SEARCH = BASE_URL + "merchant/search.do";
    public static final String MERCHANT_CATEGORY = BASE_URL + "merchant/category.do";
    public static final String MERCHANT_COMMENT = BASE_URL + "merchant/comment.do";
    public static final String MERCHANT_DETAIL = BASE_URL + "merchant/detail.do";
    public static final String MERCHANT_COMMENT_LIST = BASE_URL + "merchant/comments.do";

    // Pregnancy tools: music, fetal movement count, vaccines
    public static final String MUSIC_LIST = BASE_URL + "tools/music/list.do";
    public static final String HOT_MUSIC = BASE_URL + "tools/music/hot.do";
    public static final String CURRENT_BROADCAST = BASE_URL + "tools/music/broadcast.do";
    public static final String ADD_TO_MUSIC_LIST = BASE_URL + "tools/music/addToList.do";
    /**
     * DELETE_MUSIC resolves to removeFromList.do, beside ADD_TO_MUSIC_LIST's addToList.do, not to
     * a separate delete path.
     */
    public static final String DELETE_MUSIC = BASE_URL + "tools/music/removeFromList.do";
    public static final String COLLECT_MUSIC = BASE_URL + "tools/music/collect.do";
    public static final String CANCEL_COLLECT_MUSIC = BASE_URL + "tools/music/uncollect.do";
    public static final String COLLECT_MUSIC_LIST = BASE_URL + "tools/music/collected.do";
    public static final String IS_MUSIC_COLLECTED = BASE_URL + "tools/music/isCollected.do";
    /**
     * Fetal movement entries use three paths under tools/fetal/: records.do, list.do and
     * months.do.
     */
    public static final String FETAL_RECORDS = BASE_URL + "tools/fetal/records.do";
    public static final String FETAL_RECORD_LIST = BASE_URL + "tools/fetal/list.do";
    public static final String FETAL_MONTH_LIST = BASE_URL + "tools/fetal/months.do";
    public static final String VACCINE_LIST = BASE_URL + "tools/vaccine/list.do";
    public static final String VACCINE_DETAIL = BASE_URL + "tools/vaccine/detail.do";
    public static final String VACCINE_MARK = BASE_URL + "tools/vaccine/mark.do";
    /**
     * BABY_WEIGHT_CONFIG sits under tools/babyWeight/, apart from the weight/ paths.
     */
    public static final String BABY_WEIGHT_CONFIG = BASE_URL + "tools/babyWeight/config.do";

    /**
     * The private constructor prevents instantiation; every member is a static constant read as
     * ApiUrls.NAME.
     */
    private ApiUrls() {
    }
}
