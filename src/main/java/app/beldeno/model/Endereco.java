/*
 * Serializable address made of CEP, street parts, a Municipio and coordinates; toString is the
 * only behaviour beyond the accessors.
 */
package app.beldeno.model;

import java.io.Serializable;

public class Endereco implements Serializable {

    private String cep;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private Municipio municipio;
    /**
     * Primitive doubles default to 0.0, so an address whose coordinates were never set reads as
     * 0,0 rather than null.
     */
    private double latitude;
    private double longitude;

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Joins four parts with commas and no null checks, so a null field prints as "null", and
        // municipio prints through Municipio.toString as its name. Example: "Rua A", "10",
        // "Centro" and a municipio named "Recife" give "Rua A, 10, Centro, Recife". CEP and
        // complemento are left out, unlike Util.formataEnderecoComComplemento.
        return logradouro + ", " + numero + ", " + bairro + ", " + municipio;
    }
}
