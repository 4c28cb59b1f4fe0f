// Stand-in for the travel engine SDK's notion status listener (the SDK is not served here).
package T8;

public interface NotionStatusListener {
    void onStatus(int status, String message);
}
