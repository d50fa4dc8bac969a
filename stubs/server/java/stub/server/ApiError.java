// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

/**
 * Thrown by a handler to answer {"error":{"code":CODE,"msg":MSG}} (HTTP 200, like every handled
 * call), e.g. {@code throw new ApiError(401, "unauthorized")}.
 */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
