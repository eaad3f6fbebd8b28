package app.beldeno.menu.conta.ajuda.model;

public class Problema {
}
