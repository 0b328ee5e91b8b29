package evr2;

import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * The check box UI that the project's panels set on their check boxes.
 */
public class EVRMetalCheckBoxUI extends MetalCheckBoxUI {
}
