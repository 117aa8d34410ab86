// Part of the CarX server stand-in (see CarxServer): sub-profiles and the trainer's vehicle profiles.
package carxserver;

class ProfileApi {
    private final CarxServer server;

    ProfileApi(CarxServer server) {
        this.server = server;
    }
}
