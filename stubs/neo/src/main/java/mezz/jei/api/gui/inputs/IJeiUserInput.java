// Stand-in for mezz.jei.api.gui.inputs.IJeiUserInput: the click or key that pressed a button.
package mezz.jei.api.gui.inputs;

public interface IJeiUserInput {
}
