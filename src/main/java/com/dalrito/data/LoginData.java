/*
 * Holds the four strings of one saved community account. The constructor sets them all at once,
 * and the class offers only getters, so a LoginData never changes after it is built.
 */
package com.dalrito.data;

/**
 * The community account saved by LoginPreferences: account, password, community name and id.
 */
public class LoginData {
    private String account;
    private String password;
    private String name;
    private String communityId;

    public LoginData(String account, String password, String name, String communityId) {
        this.account = account;
        this.password = password;
        this.name = name;
        this.communityId = communityId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getCommunityId() {
        return communityId;
    }
}
