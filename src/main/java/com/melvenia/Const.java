/*
 * Shared constants for the queue app: backend function endpoints, field names for store, push and
 * user records, preference keys, request codes and flag values. Nearly every member is a static
 * final String, so the values are fixed once the class loads. The exceptions are
 * BROADCAST_DELETE_STORE and PUBLISH_URL, which are not final and can be reassigned at runtime.
 */
package com.melvenia;

/**
 * Holds only static members, which callers read directly without creating an instance.
 */
public class Const {
    // The setting "paidui.functions.url" points the app at another server, such as a local one.
    public static final String URL = System.getProperty("paidui.functions.url", "https://functions.queue-service.example");
    /**
     * The endpoint strings are concatenated when the class loads, so a value for the system
     * property set after that does not change them.
     */
    public static final String paiduiRegisterNotification = URL + "/paiduiRegisterNotification";
    public static final String paiduiDeleteNotification = URL + "/paiduiDeleteNotification";
    public static final String paiduiSubscribeNotification = URL + "/paiduiSubscribeNotification";

    /**
     * Values that name the kind of a push notification.
     */
    public static final String PUSH_ALARM = "alarm";
    public static final String PUSH_ENABLE = "enable";
    public static final String PUSH_CUSTOM = "custom";

    /**
     * Field names used when reading store, user and room records.
     */
    public static final String KEY_STORES = "stores";
    public static final String KEY_USERS = "users";
    public static final String KEY_ROOMS = "rooms";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_NOTE = "note";
    public static final String KEY_ADDR = "addr";
    public static final String KEY_URL = "url";
    public static final String KEY_LINK = "link";

    /**
     * Keys for the properties of one store record; the stored strings differ from the constant
     * names, for example STORE_URL is "storeURL" and STORE_LINKS is "shortLink".
     */
    public static final String STORE_PHONE_NUMBER = "storePhoneNumber";
    public static final String STORE_NAME = "storeName";
    public static final String STORE_ADDRESS = "storeAddress";
    public static final String STORE_NOTE = "storeNote";
    public static final String STORE_URL = "storeURL";
    public static final String STORE_OBJECT_ID = "objectId";
    public static final String STORE_ORDERS = "orders";
    public static final String STORE_LINKS = "shortLink";
    public static final String SERVER_VERSION = "version";
    public static final String PUSH_CHANNEL = "channel";
    public static final String PUSH_INFO = "PushInfo";
    public static final String PUSH_INFOS = "pushInfos";

    /**
     * Preference keys. Data is saved under the string value, not the constant name, so changing a
     * value such as the one for PREFERENCE_FIRST_LAUNCH would lose data already stored under the
     * old key.
     */
    public static final String PREFERENCE_START_PAGE_TAG = "PREFERENCE_START_PAGE_TAG";
    public static final String PREFERENCE_FIRST_LAUNCH = "PREFERENCE_FIRST_LUNCH";
    public static final String PREFERENCE_EXIT_TIME = "preference_exit_time";
    public static final String PREFERENCE_NOTIFY_COUNT = "preference_notify_count";
    public static final String PREFERENCE_MESSAGE_TOKEN = "PREFERENCE_MESSAGE_TOKEN";
    public static final String SEARCH_STRING = "searchString";
    public static final String PUSH_QUEUE_NUMBER = "queueNum";

    public static final String DEVICE_UUID = "deviceUUID";
    public static final String EXPIRATION_DATE = "expirationDate";
    public static final String ORDER_UPDATE = "orderUpdateAt";
    public static final String MAX_COUNT = "maxCount";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String COUNT_DATE = "countDate";
    public static final String COUNT = "count";
    public static final String BUCKET = "bucket";

    public static final String PREFERENCE_LAST_UPDATETIME = "PREFERENCE_LAST_UPDATETIME";
    /**
     * Two separate request codes let a caller tell which of two QR scan requests a result belongs
     * to, and QRCODE_RETURN names the extra that carries the scanned text.
     */
    public static final int QRCODE_RETURN_CODE = 1;
    public static final int QRCODE_RETURN_CODE2 = 2;
    public static final String QRCODE_RETURN = "qr_code_return";
    /**
     * Not final, so any code can replace the broadcast action name at runtime.
     */
    public static String BROADCAST_DELETE_STORE = "broadcast_delete_store";

    /**
     * Integer flags for yes and no, with 0 for no and 1 for yes.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    /**
     * Default time in year/month/day hour:minute:second form, with slashes between the date parts.
     */
    public static final String LOAD_FIREBASE_LIST_TIME_DEFAULT = "2017/10/31 23:59:59";
    /**
     * Starts empty and is not final, so it only has a value once some code assigns one.
     */
    public static String PUBLISH_URL = "";

    public static final String OLD_URL1 = "www.legacy-site.example";
    public static final String OLD_URL2 = "www.legacy-site-two.example";
    public static final String OLD_URL3 = "legacy-app.example";
}
