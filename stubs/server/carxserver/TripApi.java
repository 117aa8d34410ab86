// Part of the CarX server stand-in (see CarxServer): the trip endpoints of the SDK and of the app's trip screens.
package carxserver;

class TripApi {
    private final CarxServer server;

    TripApi(CarxServer server) {
        this.server = server;
    }
}
