// Part of the CarX server stand-in (see CarxServer): support chat, rewards and redeem, and the driving school's daily sessions.
package carxserver;

class SupportApi {
    private final CarxServer server;

    SupportApi(CarxServer server) {
        this.server = server;
    }
}
