/*
 * Declares the string keys used by PersistStore, each tagged with a PersistType annotation that
 * gives the exact class its value must have and a Category. PersistStore reads these annotations
 * by reflection once, when it is constructed, and builds a key-to-class table from them. So adding
 * a key takes only a new annotated public static final String field here. Fields without the
 * annotation are ignored by that scan.
 */
package cn.dallevan.base.utils.persist;

import cn.dallevan.base.b.RoleInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述:数据持久化的key值，定义在这里
 */
public class PersistKey
{
    /**
     * Groups keys as INIT, ACCOUNT or GAME; the category is only recorded in the annotation and is
     * not read by PersistStore.
     */
    protected enum Category
    {
        INIT, ACCOUNT, GAME
    }

    /**
     * RUNTIME retention is required because PersistStore finds keys with isAnnotationPresent at
     * run time; without it the reflection scan would see no keys at all.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public @interface PersistType
    {
        /**
         * Compared with equals against the stored value's runtime class, so it must be the exact
         * boxed type: put(GAME_ID, 5) autoboxes to Integer and matches Integer.class, and a
         * subclass would not match.
         */
        public Class classType();

        public Category category();
    }


    /**
     * Each key string must be unique across this class, because the store maps string to class and
     * a duplicate would let one field's type replace the other's.
     */
    @PersistType(category = Category.INIT, classType = Boolean.class)
    public static final String PRE_INITED = "ft_pre_inited";

    @PersistType(category = Category.INIT, classType = Boolean.class)
    public static final String INITED = "ft_inited";

    @PersistType(category = Category.INIT, classType = Boolean.class)
    public static final String REMOTE_SYSCONFIG_SUCC = "ft_remote_sysconfig_succ";

    @PersistType(category = Category.INIT, classType = String.class)
    public static final String ENV = "env";

    @PersistType(category = Category.GAME, classType = Integer.class)
    public static final String GAME_VER_CODE = "ft_game_ver_code";

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String GAME_VER_NAME = "ft_game_ver_name";

    @PersistType(category = Category.GAME, classType = Integer.class)
    public static final String GAME_ID = "ft_game_id";

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String CHANNEL_ID = "ft_channel_id";

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String SUB_CHANNEL_ID = "ft_sub_channel_id";

    @PersistType(category = Category.ACCOUNT, classType = String.class)
    public static final String GAME_CALLBACK_URL = "ft_game_callback_url";

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String CHANNEL_VER = "ft_channel_ver";

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String BUILD_SEQ = "ft_build_seq";

    @PersistType(category = Category.ACCOUNT, classType = String.class)
    public static final String USER_ID = "ft_user_id";

    @PersistType(category = Category.ACCOUNT, classType = String.class)
    public static final String TOKEN = "ft_token";

    /**
     * The RoleInfo object itself is kept in memory; the store holds the reference it is given.
     */
    @PersistType(category = Category.ACCOUNT, classType = RoleInfo.class)
    public static final String ROLE_DATA = "ft_role_data";

    @PersistType(category = Category.ACCOUNT, classType = Integer.class)
    public static final String REAL_NAME_STATUS = "realNameStatus";

    @PersistType(category = Category.ACCOUNT, classType = Integer.class)
    public static final String ADULT_STATUS = "adultStatus";

    @PersistType(category = Category.ACCOUNT, classType = Integer.class)
    public static final String ANTI_ADDICTION_STATUS = "antiAddictionStatus";

    @PersistType(category = Category.INIT, classType = Integer.class)
    public static final String PAY_TYPE = "ft_pay_type";

    /**
     * Plain int constants, not keys: they carry no PersistType, so the reflection scan skips them.
     */
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    @PersistType(category = Category.GAME, classType = String.class)
    public static final String PHONE_H5 = "ft_phone_h5";

    @PersistType(category = Category.INIT, classType = String.class)
    public static final String REAL_NAME_OPEN = "ft_real_name_open";

    @PersistType(category = Category.ACCOUNT, classType = Integer.class)
    public static final String GAME_DURATION_MIN_PER_DAY = "ft_game_duration_min_per_day";

}
