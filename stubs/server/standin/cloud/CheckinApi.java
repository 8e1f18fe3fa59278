/* Stand-in cloud (see CloudServer): the check-in over HTTP and the TCP session socket. */
package standin.cloud;

class CheckinApi {

    static void register(CloudServer server) {
    }

    static void stop(CloudServer server) {
    }
}
