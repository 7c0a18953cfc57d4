// Replacement for the Colyseus Java client's patch listener (io.colyseus.state_listener.PatchListenerCallback, obfuscated as e.a.e.e_2), which no registry serves.
package e.a.e;

public abstract class e_2 {
    /** callback: one change of the room's state whose path matches the pattern it listens to */
    protected abstract void a(b_2 change);
}
