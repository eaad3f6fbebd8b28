/*
 * User account data: id, name, birth date, CPF, e-mail, password, TipoUsuario, a list of
 * InteresseUsuario and the ganhouPremioPrimeiroCadastro flag. It has plain accessors only. Unlike
 * most model classes it is not Serializable, so it cannot be passed whole as a Serializable Intent
 * extra.
 */
package app.beldeno.model;

import java.util.Date;
import java.util.List;

public class Usuario {

    private Long id;
    private String nome;
    /**
     * Util.strToDate produces such a Date from dd/MM/yyyy text, and Util.validaData rejects text
     * that parses to a future day.
     */
    private Date dataNascimento;
    /**
     * Stored as given. Util.validarCpf strips non-digits first, so it accepts both the masked and
     * the bare form.
     */
    private String cpf;
    private String email;
    private String senha;
    private TipoUsuario tipoUsuario;
    /**
     * Stored and returned by reference, and null until set.
     */
    private List<InteresseUsuario> interesses;
    private boolean ganhouPremioPrimeiroCadastro;

    public Usuario() {
    }

    /**
     * Builds a user that holds only an id, which is enough to refer to a user by id.
     */
    public Usuario(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public TipoUsuario getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(TipoUsuario tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public List<InteresseUsuario> getInteresses() {
        return interesses;
    }

    public void setInteresses(List<InteresseUsuario> interesses) {
        this.interesses = interesses;
    }

    public boolean isGanhouPremioPrimeiroCadastro() {
        return ganhouPremioPrimeiroCadastro;
    }

    public void setGanhouPremioPrimeiroCadastro(boolean ganhouPremioPrimeiroCadastro) {
        this.ganhouPremioPrimeiroCadastro = ganhouPremioPrimeiroCadastro;
    }
}
