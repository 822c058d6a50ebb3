/*
 * Lazily created singleton holding one flag, showLogo, which stays false until it is set.
 */
package com.lanrato.h5gamessdk.manager;

/**
 * 当前登录账号的状态
 */
public class AccountManager {
    private static AccountManager instance;
    private boolean showLogo;

    /**
     * synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }
}
