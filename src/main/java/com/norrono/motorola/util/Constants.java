/*
 * Holds shared constants: the database file name and version, string keys, a default family id of
 * -1, and the notification id under which GCMIntentService posts its messages.
 */
package com.norrono.motorola.util;

public class Constants {

    public static final String DATABASE_NAME = "motorola.db";

    public static final int DATABASE_VERSION = 1;

    public static final String BUSINESS = "business";

    public static final String COUNTRY = "country";

    public static final String CITY = "city";

    public static final String TERM = "term";

    public static final String NAME = "name";

    public static final String MAIL = "mail";

    public static final String CELLPHONE = "cellphone";

    public static final String TERMS_ACCEPTED = "terms_accepted";

    public static final String CANCELLED = "cancelled";

    public static final String SIGNED_UP = "signed_up";

    public static final String NOTIFICATION_ID = "notification_id";

    public static final String PRODUCT_ID = "product_id";

    public static final String ACCESSORY_ID = "accessory_id";

    public static final String FAMILY_ID = "family_id";

    public static final int FAMILY_ID_DEFAULT = -1;

    public static final String ACCESSORY_TYPE_ID = "accessory_type_id";

    public static final String PRODUCT_NAME = "product_name";

    public static final String ACCESSORY_NAME = "accessory_name";

    public static final String FAMILY_NAME = "family_name";

    public static final String LINK_URL = "link_url";

    public static final String MAIL_RECIPIENT = "recipient";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String PROPERTY_REG_ID = "regId";

    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * GCMIntentService posts every message under this one id, so each new message replaces the
     * notification already on screen.
     */
    public static final int N_ID = 1;

}
