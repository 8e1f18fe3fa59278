/*
 * Groups the event objects for Bluetooth LE connection changes under one outer class, so
 * subscribers can tell them apart by type alone. Most carry no data; Error and BindSucc carry
 * public fields that their constructors set.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.ResultMode;

public class EvenMessage {

    public static class BLEConnect {
        public static class Connected {
            public Connected(){
            }
        }

        public static class Disconnected {
            public Disconnected(){
            }
        }

        public static class LinkLoss {
            public LinkLoss(){
            }
        }

        public static class Bonded {
            public Bonded(){
            }
        }

        public static class Error {
            /**
             * Takes the code first and the message second, the reverse of the order in
             * DeviceStausCallbacks.onError.
             */
            public Error(int code, String mes) {
                errorCode = code;
                errorMessage = mes;
            }

            public int errorCode;
            public String errorMessage;
        }

        public static class BindSucc {
            /**
             * Stores the result together with the software and UI version strings exactly as they
             * are passed in.
             */
            public BindSucc(ResultMode result, String software, String ui) {
                this.result = result;
                softVersion = software;
                uiVersion = ui;
            }

          public   ResultMode result;
          public   String softVersion;
          public   String uiVersion;
        }

        public static class NotSupported {
            public NotSupported(){
            }
        }
    }
}
