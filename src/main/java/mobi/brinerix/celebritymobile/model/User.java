/*
 * Bean for a chat sender. ChatViewAdapter shows nickname when it is non-empty and name otherwise,
 * and ChatTest matches a posted message to its sender by email.
 */
package mobi.brinerix.celebritymobile.model;

/**
 * A chat user, as the backend knows it by email.
 */
public class User {
    private String email;

    private String name;

    private String nickname;

    /**
     * Has only a setter; no getter in this class reads it back.
     */
    private String facebookId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
