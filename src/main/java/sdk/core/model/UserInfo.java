/*
 * Holds the logged-in player's profile as plain mutable fields: an open id, a nickname, an avatar
 * and an integer gender code. The open id has a setter but no getter, so it can only be read back
 * through toString, which joins all four fields into one text.
 */
package sdk.core.model;

/**
 * The logged-in player, as the game is told of it.
 */
public class UserInfo {
    private String openId;
    private String nickName;
    private String avatar;
    private int gender;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return "UserInfo{openId=" + openId + ", nickName=" + nickName + ", avatar=" + avatar + ", gender=" + gender + "}";
    }
}
