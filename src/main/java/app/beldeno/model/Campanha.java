/*
 * Holds one campaign's data as a mutable, serializable bean with no behaviour of its own: callers
 * fill it through the setters and read it back through the getters, and nothing here validates,
 * derives or cross-checks a value. Every field is a reference type, so any of them is null until
 * set. Three string constants give fixed situation labels. No serialVersionUID is declared, so the
 * runtime derives one from the class shape, and adding or removing a field changes it for any
 * stored serialized copy.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Campanha implements Serializable {

    /**
     * Fixed text labels; nothing in this class ties them to the ativo and finalizada flags below,
     * so callers must keep the two forms consistent.
     */
    public static final String ATIVA = "Ativa";
    public static final String INATIVA = "Inativa";
    public static final String FINALIZADA = "Finalizada";

    private Long id;
    private String nome;
    /**
     * Amounts are boxed Double values with no range or sign check, and none of the three is
     * computed from another here.
     */
    private Double valorCampanha;
    private Double valorMinimo;
    private Double valorCampanhaPorUsuario;
    /**
     * Date is mutable and the setters and getters pass the same instance through, so changing a
     * Date obtained here changes the campaign too; nothing checks that dataInicio comes before
     * dataFim.
     */
    private Date dataInicio;
    private Date dataFim;
    private Integer maximoGanhadores;
    /**
     * Two independent flags; a campaign can hold any combination of them, including both null.
     */
    private Boolean ativo;
    private Boolean finalizada;
    private Premio premio;
    private Posto posto;
    /**
     * Kept as raw text; this class neither parses nor builds it.
     */
    private String jsonSorteioCampanha;
    private String vigenciaDias;
    private String vigenciaDatas;
    private String ganhadores;
    private Long qtdParticipantes;
    private Long qtdGanhadores;
    private Boolean todosGanharam;
    private Double percentualGanhadores;
    private Double valorGerado;
    private List<String> listaSituacoesCampanha;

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

    public Double getValorCampanha() {
        return valorCampanha;
    }

    public void setValorCampanha(Double valorCampanha) {
        this.valorCampanha = valorCampanha;
    }

    public Double getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(Double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public Double getValorCampanhaPorUsuario() {
        return valorCampanhaPorUsuario;
    }

    public void setValorCampanhaPorUsuario(Double valorCampanhaPorUsuario) {
        this.valorCampanhaPorUsuario = valorCampanhaPorUsuario;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public Integer getMaximoGanhadores() {
        return maximoGanhadores;
    }

    public void setMaximoGanhadores(Integer maximoGanhadores) {
        this.maximoGanhadores = maximoGanhadores;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getFinalizada() {
        return finalizada;
    }

    public void setFinalizada(Boolean finalizada) {
        this.finalizada = finalizada;
    }

    public Premio getPremio() {
        return premio;
    }

    public void setPremio(Premio premio) {
        this.premio = premio;
    }

    public Posto getPosto() {
        return posto;
    }

    public void setPosto(Posto posto) {
        this.posto = posto;
    }

    public String getJsonSorteioCampanha() {
        return jsonSorteioCampanha;
    }

    public void setJsonSorteioCampanha(String jsonSorteioCampanha) {
        this.jsonSorteioCampanha = jsonSorteioCampanha;
    }

    public String getVigenciaDias() {
        return vigenciaDias;
    }

    public void setVigenciaDias(String vigenciaDias) {
        this.vigenciaDias = vigenciaDias;
    }

    public String getVigenciaDatas() {
        return vigenciaDatas;
    }

    public void setVigenciaDatas(String vigenciaDatas) {
        this.vigenciaDatas = vigenciaDatas;
    }

    public String getGanhadores() {
        return ganhadores;
    }

    public void setGanhadores(String ganhadores) {
        this.ganhadores = ganhadores;
    }

    public Long getQtdParticipantes() {
        return qtdParticipantes;
    }

    public void setQtdParticipantes(Long qtdParticipantes) {
        this.qtdParticipantes = qtdParticipantes;
    }

    public Long getQtdGanhadores() {
        return qtdGanhadores;
    }

    public void setQtdGanhadores(Long qtdGanhadores) {
        this.qtdGanhadores = qtdGanhadores;
    }

    public Boolean getTodosGanharam() {
        return todosGanharam;
    }

    public void setTodosGanharam(Boolean todosGanharam) {
        this.todosGanharam = todosGanharam;
    }

    public Double getPercentualGanhadores() {
        return percentualGanhadores;
    }

    public void setPercentualGanhadores(Double percentualGanhadores) {
        this.percentualGanhadores = percentualGanhadores;
    }

    public Double getValorGerado() {
        return valorGerado;
    }

    public void setValorGerado(Double valorGerado) {
        this.valorGerado = valorGerado;
    }

    /**
     * Returns the stored list itself, so a change made through it is seen by every holder of this
     * Campanha.
     */
    public List<String> getListaSituacoesCampanha() {
        return listaSituacoesCampanha;
    }

    public void setListaSituacoesCampanha(List<String> listaSituacoesCampanha) {
        this.listaSituacoesCampanha = listaSituacoesCampanha;
    }
}
