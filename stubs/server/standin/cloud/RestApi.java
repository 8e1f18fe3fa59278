/* Stand-in cloud (see CloudServer): the app's REST API. */
package standin.cloud;

class RestApi {

    static void register(CloudServer server) {
    }
}
