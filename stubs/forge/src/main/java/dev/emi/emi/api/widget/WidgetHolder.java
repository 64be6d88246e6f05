// Stand-in for EMI's dev.emi.emi.api.widget.WidgetHolder: what a recipe adds its widgets to.
package dev.emi.emi.api.widget;

public interface WidgetHolder {
    int getWidth();

    int getHeight();

    <T extends Widget> T add(T widget);
}
