package net.pelsator.anrro.drill;

/**
 * Which recipe viewer the overlay uses.
 */
public final class ViewerRule {

    private ViewerRule() {
    }

    /** Target viewer; {@code VANILLA} when neither is installed. */
    public enum Pick {
        JEI, EMI, VANILLA
    }

    /**
     * Picks the viewer from what is installed: with both, the preference
     * decides (EMI unless JEI is preferred); with one, that one; with none,
     * vanilla.
     *
     * @param jei whether JEI is installed
     * @param emi whether EMI is installed
     * @param preferred the viewer preferred when both are installed
     */
    public static Pick pick(boolean jei, boolean emi, Settings.Viewer preferred) {
        if (jei && emi) {
            // Any preference other than JEI, null included, gives EMI.
            return preferred == Settings.Viewer.JEI ? Pick.JEI : Pick.EMI;
        }
        // With only one viewer installed, the preference is ignored.
        if (emi) {
            return Pick.EMI;
        }
        if (jei) {
            return Pick.JEI;
        }
        return Pick.VANILLA;
    }

}
