package app.model;

/** The keys of one language pack on the pack server: the secret key and the server key. */
public class PackInfo {

    private String secretKey;
    private String serverKey;

    public PackInfo(String secretKey, String serverKey) {
        this.secretKey = secretKey;
        this.serverKey = serverKey;
    }

    public String getSecretKey() { return secretKey; }
    public String getServerKey() { return serverKey; }
}
