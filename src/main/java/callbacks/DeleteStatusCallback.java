package callbacks;

/** Whether the user's account is marked as deleted. */
public interface DeleteStatusCallback {

    void onResult(boolean isUserDeleted);
}
