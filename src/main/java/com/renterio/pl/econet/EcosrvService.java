package com.renterio.pl.econet;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the remote service. Started with one request ("DEV_METHOD", "AUTH_STRING", "HOST"), it
 * sends it and broadcasts the reply; bound, it is the screen updater that polls the active methods
 * of the screen in front with the stored login. Replies are broadcast as
 * ServicesGlobals.ECOSRV_RESPONSE with the method path, the response code and the body.
 */
public class EcosrvService extends Service {

    /** Time between two rounds of the screen updater. */
    public static final long UPDATE_INTERVAL = 10000;

    /** Set when the login changed, so the screens restart instead of showing old data. */
    public boolean needReset = false;

    private final IBinder binder = new EcosrvBinder();
    /**
     * With one worker thread, requests run one at a time in the order they were sent, and their
     * replies are broadcast in that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The updater runs on the main thread; only the HTTP calls go to the executor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String login = "";
    private String password = "";
    private String prefsHostName = "";
    private String activeDevice = "";

    private final Map<String, String> servicesParams = new HashMap<String, String>();
    /**
     * Insertion order is kept, so each round requests the methods in the order they were first
     * added.
     */
    private final Map<String, Boolean> servicesActive = new LinkedHashMap<String, Boolean>();
    private boolean running = false;
    private boolean paused = false;

    private HashMap<String, ChangedParam> inEditionHashmap = new HashMap<String, ChangedParam>();
    private ArrayList<String> scheduleKeys = new ArrayList<String>();

    public class EcosrvBinder extends Binder {
        public EcosrvService getService() {
            return EcosrvService.this;
        }
    }

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                // Built from setLogin and setPassword; while neither has been called it is ":".
                String auth = login + ":" + password;
                for (Map.Entry<String, Boolean> service : servicesActive.entrySet()) {
                    if (service.getValue()) {
                        // A method with no parameters gets an empty query, so its URL ends in "?".
                        String query = servicesParams.containsKey(service.getKey()) ? servicesParams.get(service.getKey()) : "";
                        request(new ServiceMethod(service.getKey(), query), auth, prefsHostName, false);
                    }
                }
            }
            // The next round is posted even while paused, so a pause skips rounds but keeps the
            // loop alive. Only stopUpdaterWork and onDestroy end the loop.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without DEV_METHOD does nothing. START_NOT_STICKY keeps the system from
        // restarting the service with a null intent.
        if (intent != null && intent.hasExtra("DEV_METHOD")) {
            ServiceMethod method = (ServiceMethod) intent.getSerializableExtra("DEV_METHOD");
            boolean token = ServicesGlobals.REQUEST_TYPE_TOKEN.equals(intent.getStringExtra("REQUEST_TYPE"));
            request(method, intent.getStringExtra("AUTH_STRING"), intent.getStringExtra("HOST"), token);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(updater);
        executor.shutdown();
        super.onDestroy();
    }

    /** Sends the request on the worker thread and broadcasts its reply. */
    private void request(final ServiceMethod method, final String auth, final String host, final boolean token) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                // Each request gets a new connection that carries its own auth.
                EconetHttpsServerConnection connection = new EconetHttpsServerConnection(EcosrvService.this, auth);
                try {
                    if (token) {
                        response = connection.sendTokenPost(new URL(getServiceUrl(host, method.getMethod())), method.getQuery());
                    } else {
                        response = connection.send(new URL(getServiceUrl(host, method.getMethod()) + "?" + method.getQuery()));
                    }
                } catch (MalformedURLException e) {
                    // A URL that cannot be built is reported as a connection error under the same
                    // method.
                    response = ServicesGlobals.CONNECTION_ERROR;
                }
                broadcastResponse(method.getMethod(), response);
            }
        });
    }

    private String getServiceUrl(String host, String path) {
        // A null or empty host falls back to the host set by setPrefsHostName, then to
        // ECOSRV_HOST. Host and path are joined with no separator between them.
        if (host == null || host.equals("")) {
            host = prefsHostName.equals("") ? ServicesGlobals.ECOSRV_HOST : prefsHostName;
        }
        return ServicesGlobals.ECOSRV_PROTOCOL + "://" + host + path;
    }

    /**
     * The connection appends the status code as the last line of the body, or gives the code
     * alone, or an empty text, "nodata" or CONNECTION_ERROR when there was no answer.
     */
    private void broadcastResponse(String method, String response) {
        String code = ServicesGlobals.CONNECTION_ERROR;
        String body = "";
        // "{...}\n200" gives code "200" and body "{...}". "403" alone gives code "403" and an
        // empty body. An empty text or "nodata" has no digit line, so it gives CONNECTION_ERROR
        // and an empty body.
        int lineEnd = response.lastIndexOf('\n');
        String last = response.substring(lineEnd + 1);
        if (last.matches("\\d+")) {
            code = last;
            body = lineEnd < 0 ? "" : response.substring(0, lineEnd);
        }
        Intent intent = new Intent(ServicesGlobals.ECOSRV_RESPONSE);
        // The package is set so that only this app's receivers get the reply.
        intent.setPackage(getPackageName());
        intent.putExtra(ServicesGlobals.ECOSRV_RESPONSEMETHOD, method);
        intent.putExtra(ServicesGlobals.ECOSRV_RESPONSECODE, code);
        intent.putExtra(ServicesGlobals.ECOSRV_RESPONSE, body);
        sendBroadcast(intent);
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrefsHostName(String hostName) {
        this.prefsHostName = hostName == null ? "" : hostName;
    }

    public void setServiceMethodParams(String method, String query) {
        servicesParams.put(method, query);
    }

    /** Exactly these methods are polled from now on. */
    public void setServicesActiveState(String[] methods) {
        // Methods not in the array are removed rather than set inactive; their stored parameters
        // stay.
        servicesActive.clear();
        for (String method : methods) {
            servicesActive.put(method, true);
        }
    }

    public void setServiceActiveState(String method, boolean active) {
        servicesActive.put(method, active);
    }

    public void setAllServicesActiveState(boolean active) {
        // Putting to keys that already exist does not change the map's structure, so this loop
        // does not throw ConcurrentModificationException.
        for (String method : servicesActive.keySet()) {
            servicesActive.put(method, active);
        }
    }

    /** Starts polling at once; called on every resume, so a running updater is left as it is. */
    public void startScreenUpdaterWork() {
        // Called on every resume; the flag keeps a second loop from being posted.
        if (!running) {
            running = true;
            handler.post(updater);
        }
    }

    public void stopUpdaterWork() {
        running = false;
        handler.removeCallbacks(updater);
    }

    public void updatePause() {
        // The timer keeps running, but its rounds send nothing until updateResume.
        paused = true;
    }

    /** Resumes polling with a round at once, so a screen gets its data without waiting. */
    public void updateResume() {
        paused = false;
        if (running) {
            // The pending round is removed first, so one round runs now instead of two close
            // together; that round schedules the next.
            handler.removeCallbacks(updater);
            handler.post(updater);
        }
    }

    public void setActiveDevice(String uid) {
        activeDevice = uid;
    }

    /** Marks a value sent to the active device as pending until the device reports it. */
    public void setEditParam(String name, String value) {
        // The key is the device uid, "_" and the name, for example "abc_tempSet", so edits to
        // different devices are kept apart.
        inEditionHashmap.put(activeDevice + "_" + name, new ChangedParam(value));
    }

    public HashMap<String, ChangedParam> getInEditionHashmap() {
        return inEditionHashmap;
    }

    /**
     * Clears the pending edit of the active device's parameter once the device reports the edited
     * value, or once the edit expired. Returns true when a pending edit was cleared.
     */
    public boolean checkParamChanged(String name, String displayValue) {
        String key = activeDevice + "_" + name;
        ChangedParam changed = inEditionHashmap.get(key);
        if (changed == null) {
            return false;
        }
        // An expired edit is cleared even if the device never reported the value.
        if (changed.isTerminated() || sameValue(changed.getParamValue(), displayValue)) {
            inEditionHashmap.remove(key);
            return true;
        }
        return false;
    }

    private static boolean sameValue(String sent, String reported) {
        if (sent == null || reported == null) {
            return false;
        }
        try {
            // Numbers are compared as numbers, so "21" matches "21.0". Other text must match
            // exactly. A null on either side never matches.
            return Double.parseDouble(sent) == Double.parseDouble(reported);
        } catch (NumberFormatException e) {
            return sent.equals(reported);
        }
    }

    public ArrayList<String> getScheduleKeys() {
        return scheduleKeys;
    }

    public boolean isScheduleKeysNew(ArrayList<String> keys) {
        // A null list is never new. Lists compare element by element, in order.
        return keys != null && !keys.equals(scheduleKeys);
    }

    public void setScheduleKeys(ArrayList<String> keys) {
        // The list is kept as given, so later changes by the caller show here.
        scheduleKeys = keys;
    }
}
