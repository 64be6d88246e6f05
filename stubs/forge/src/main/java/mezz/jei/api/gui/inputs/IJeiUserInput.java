// Stand-in for JEI's mezz.jei.api.gui.inputs.IJeiUserInput: the click or key a JEI element gets.
package mezz.jei.api.gui.inputs;

public interface IJeiUserInput {}
