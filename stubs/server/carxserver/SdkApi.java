// Part of the CarX server stand-in (see CarxServer): the SDK's endpoints: connecting, history, duty, live updates and journey data.
package carxserver;

class SdkApi {
    private final CarxServer server;

    SdkApi(CarxServer server) {
        this.server = server;
    }
}
