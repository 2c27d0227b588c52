// Stand-in for Geyser's Cumulus form API: the answer to a SimpleForm.
package org.geysermc.cumulus.response;

public final class SimpleFormResponse {
    private final int button;

    public SimpleFormResponse(int button) {
        this.button = button;
    }

    public int clickedButtonId() {
        return button;
    }
}
