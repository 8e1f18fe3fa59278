/*
 * Receives update events; subclasses must handle success and failure, while other callbacks
 * default to doing nothing.
 */
package pointer.no.nrfota.ota;

public abstract class OTACallback {

    public void onPrepare(){};
    public abstract void onSuccess();
    public abstract void onFailure();
    public void onProgress(String percentage){};
    public void onState(int code){}; //关于连接和断开方面的实时回调
}
