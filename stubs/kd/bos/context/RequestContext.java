// Stand-in for the hosting platform's request context: the current user and language.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();
    private long currUserId = 1L;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setUserId(String userId) {
        currUserId = Long.parseLong(userId);
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }
}
