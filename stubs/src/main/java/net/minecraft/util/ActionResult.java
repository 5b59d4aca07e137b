// Stand-in for Minecraft 1.16.5's net.minecraft.util.ActionResult (an outcome with a value).
package net.minecraft.util;

public class ActionResult<T> {
    private final ActionResultType type;
    private final T result;

    public ActionResult(ActionResultType type, T result) {
        this.type = type;
        this.result = result;
    }

    public ActionResultType getType() { return type; }
    public T getResult() { return result; }

    public static <T> ActionResult<T> func_226250_c_(T value) { return new ActionResult<>(ActionResultType.PASS, value); }
    public static <T> ActionResult<T> func_226251_d_(T value) { return new ActionResult<>(ActionResultType.FAIL, value); }

    /** SUCCESS on the client side, CONSUME on the server side. */
    public static <T> ActionResult<T> func_233538_a_(T value, boolean clientSide) {
        return new ActionResult<>(clientSide ? ActionResultType.SUCCESS : ActionResultType.CONSUME, value);
    }
}
