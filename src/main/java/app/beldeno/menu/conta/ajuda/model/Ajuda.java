/*
 * Serializable type with no fields or methods here.
 */
package app.beldeno.menu.conta.ajuda.model;

import java.io.Serializable;

public class Ajuda implements Serializable {
}
