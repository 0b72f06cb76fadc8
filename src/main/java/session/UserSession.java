package session;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.BabyChange;
import model.BabyInfo;
import store.UserInfoStore;

/**
 * The logged-in user: the token and login codes from the login reply and the profile fields the
 * screens read and write. One instance per process; UserInfoStore saves and restores it.
 */
public final class UserSession {

    private static UserSession sInstance = new UserSession();
    private static boolean sChanged;

    public String token;
    public String loginAuthCode;
    public long loginAuthTimestamp;
    public String userId;
    public String nickName;
    public String userIcon;
    public String mobile;
    public String realName;
    public String idCard;
    public String address;
    public String emergencyContact;
    public boolean needSelectState;
    /** 0 preparing for pregnancy, 1 pregnant, 2 baby born. */
    public int pregnantStatus;
    public int userType;
    public long lastMenstrualDate;
    public long expectedDate;
    public long prepareDate;
    public long birthday;
    public long nextCheckTime;
    public int pregnantDay;
    public int babyBirthedDay;
    public String currentBabyId;
    public List<BabyInfo> babies = new ArrayList<>();
    public String babyChange;
    public String momChange;
    public float height;
    public float weight;
    public int workInfo;
    public int serviceStatus;
    public boolean hasBinding;
    public boolean hasWeightInfo;
    public boolean showIndexGuide = true;
    public boolean articleNotify;
    public boolean interpretNotify;
    public boolean noDisturbMode;
    private PregnancyInfo pregnancyInfo = new PregnancyInfo();

    public static UserSession getInstance() {
        return sInstance;
    }

    /** Makes the given session the current one and marks the session changed. */
    public static void setInstance(UserSession session) {
        sInstance = session;
        sChanged = true;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(sInstance.token);
    }

    /** Logs out: forgets the session in memory and in storage. */
    public static void clear() {
        sInstance = new UserSession();
        sChanged = true;
        UserInfoStore.getInstance().clear();
    }

    /** Whether the session was saved or replaced since the last call. */
    public static boolean isChanged() {
        boolean changed = sChanged;
        sChanged = false;
        return changed;
    }

    public PregnancyInfo getPregnancyInfo() {
        return pregnancyInfo;
    }

    public static final class PregnancyInfo {
        public List<BabyChange> babyChanges = new ArrayList<>();
    }

    public interface LoginCallback {
        void onResult(boolean success);
    }
}
