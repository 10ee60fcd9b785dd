package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Login with Amazon (a sign-in service that cannot be had): the screen an
 * authorization is made from and the listeners its results go to.
 */
public class RequestContext {

    private final Context context;
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public static RequestContext create(Fragment fragment) {
        return new RequestContext(fragment.getContext());
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AuthorizeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Results are delivered as soon as they arrive, so there is nothing held back to deliver on
     * resume.
     */
    public void onResume() {
    }

    public List<AuthorizeListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
