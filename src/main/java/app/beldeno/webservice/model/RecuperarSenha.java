/*
 * Request that pairs a CPF with a TipoUsuario, both set only through the constructor because there
 * are no setters. UsuarioService.recuperarSenha serializes it and accepts only a MensagemResposta
 * in reply.
 */
package app.beldeno.webservice.model;

import app.beldeno.model.TipoUsuario;

public class RecuperarSenha {

    private String cpf;
    private TipoUsuario tipoUsuario;

    public RecuperarSenha(String cpf, TipoUsuario tipoUsuario) {
        this.cpf = cpf;
        this.tipoUsuario = tipoUsuario;
    }

    public String getCpf() {
        return cpf;
    }

    public TipoUsuario getTipoUsuario() {
        return tipoUsuario;
    }
}
