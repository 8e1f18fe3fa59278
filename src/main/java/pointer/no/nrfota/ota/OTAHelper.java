/*
 * Starts a firmware update from a zip archive through one shared instance and relays events from
 * OTAImpl to the caller's OTACallback. startOTA stores the context, app key and callback in
 * fields, builds an InnerCallback bridge, creates a new OTAImpl around it, signals onPrepare and
 * then loads the archive. When the implementation reports init finished, the bridge connects using
 * the stored context and key. State codes, progress, success and failure are forwarded to the
 * caller. A later startOTA replaces the fields, so events from an earlier OTAImpl reach the newest
 * callback.
 */
package pointer.no.nrfota.ota;

import android.content.Context;

import java.io.File;

public class OTAHelper {

    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    private static OTAHelper instance = new OTAHelper();

    public static OTAHelper getInstance() {
        return instance;
    }

    private OTAHelper() {

    }

    private InnerCallback internalCallback = null;
    /**
     * Replaced on every startOTA call.
     */
    OTAImpl impl = null;

    public void startOTA(Context context, File zipFile, final String appKey, OTACallback callback) {
        this.context = context;
        this.appKey = appKey;
        this.callback = callback;
        // Reads the helper's current fields on each call, not the values captured here
        internalCallback = new InnerCallback() {

            @Override
            public void onCode(int code) {

                // Only code 1 triggers a connection and never reaches onState; codes 2 to 6 are
                // passed on unchanged, and any other code is dropped.
                switch (code) {
                    case InnerCallback.code_init_finish:
                        impl.conn2App(OTAHelper.this.context, OTAHelper.this.appKey);
                        break;
                    case InnerCallback.code_state_conn:
                        OTAHelper.this.callback.onState(code);
                        break;
                    case InnerCallback.code_state_to_bootoader:
                        OTAHelper.this.callback.onState(code);
                        break;
                    case InnerCallback.code_state_reconn:
                        OTAHelper.this.callback.onState(code);
                        break;
                    case InnerCallback.code_state_timeout:
                        OTAHelper.this.callback.onState(code);
                        break;
                    case InnerCallback.code_state_exception:
                        OTAHelper.this.callback.onState(code);
                        break;
                }

            }

            @Override
            public void onProgress(String progress) {
                OTAHelper.this.callback.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                OTAHelper.this.callback.onSuccess();
            }

            @Override
            public void onFailure() {
                OTAHelper.this.callback.onFailure();
            }
        };
        // impl is assigned before loadArchive, so an init-finished code raised while loading finds
        // it set.
        impl = new OTAImpl(internalCallback);
        callback.onPrepare();
        impl.loadArchive(zipFile);

    }

    Context context;
    String appKey;
    OTACallback callback;

    public interface InnerCallback {
        /**
         * Values 1 to 6 are the only codes onCode acts on.
         */
        public static final int code_init_finish = 1;
        public static final int code_state_conn = 2;
        public static final int code_state_to_bootoader = 3;
        public static final int code_state_reconn = 4;
        public static final int code_state_timeout = 5;
        public static final int code_state_exception = 6;

        void onCode(int code);

        void onProgress(String progress);

        void onSuccess();

        void onFailure();
    }

}
