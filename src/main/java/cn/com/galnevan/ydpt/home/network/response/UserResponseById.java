package cn.com.galnevan.ydpt.home.network.response;

/**
 * A user by id.
 */
public class UserResponseById {

    private String userid;

    private String username;

    private String portrail_id;

    private String mobilePhone;

    private String email;

    private String ouFullName;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrail_id() {
        return portrail_id;
    }

    public void setPortrail_id(String portrail_id) {
        this.portrail_id = portrail_id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOuFullName() {
        return ouFullName;
    }

    public void setOuFullName(String ouFullName) {
        this.ouFullName = ouFullName;
    }
}
