/*
 * Holds the app's session state as a single shared instance: the signed-in user, selected
 * dependent, server URL, OAuth id, access token and a logged-in flag. Services read the user from
 * here, for example to fetch last-received data for the caregiver and each dependent.
 */
package com.draledor.mobile_and.services;

import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.MentisUser;

/**
 * Manages the Session State of the Mentis application.
 *
 */
public class SessionManager {


    private static SessionManager instance;
    private MentisUser mentisUser;
    private Dependent dependent;
    private String serverUrl;
    private String oAuthId;
    private String accessToken;
    private boolean loggedIn = false;

    /**
     * Create the SessionManager.
     */
    protected SessionManager() {
    }

    /**
     * Retrieves SessionManager singleton.
     *
     * @return A SessionManager instance
     */
    public static SessionManager getInstance() {
        // The instance is created on the first call, with no locking.
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }

    public void clear() {
        this.mentisUser = null;
        this.dependent = null;
        this.serverUrl = null;
        this.oAuthId = null;
        this.accessToken = null;
        // clear empties the fields except loggedIn, then drops the shared instance. The next
        // getInstance builds a fresh one, while callers that still hold the old one keep the
        // cleared object.
        reset();
    }

    public MentisUser getMentisUser() {
        return mentisUser;
    }

    public void setMentisUser(MentisUser mentisUser) {
        this.mentisUser = mentisUser;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getOAuthId() {
        return oAuthId;
    }

    public void setOAuthId(String oAuthId) {
        this.oAuthId = oAuthId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Dependent getDependent() {
        return dependent;
    }

    public void setDependent(Dependent dependent) {
        this.dependent = dependent;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
