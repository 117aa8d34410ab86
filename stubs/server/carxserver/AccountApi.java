// Part of the CarX server stand-in (see CarxServer): registration, login, OTPs, password reset, cars, organisations and customers.
package carxserver;

class AccountApi {
    private final CarxServer server;

    AccountApi(CarxServer server) {
        this.server = server;
    }
}
