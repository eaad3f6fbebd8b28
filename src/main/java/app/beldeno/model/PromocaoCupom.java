/*
 * Carries the settings and state of one coupon promotion as a plain serializable bean: its dates,
 * active flag, coupon kind, discount or points values, notification texts and the minimum and
 * maximum coupon counts. Values pass straight through the setters and getters with no checks or
 * derivation, and every field starts as null. The class overrides neither equals nor hashCode, so
 * two instances holding identical values are still different objects to collections and
 * comparisons.
 */
package app.beldeno.model;

import java.io.Serializable;
import java.util.Date;

public class PromocaoCupom implements Serializable {

    private Long id;
    /**
     * Three independent Date references stored as given; no order between creation, start and end
     * is enforced, and a caller changing a returned Date changes this object.
     */
    private Date dataCriacao;
    private Date dataInicio;
    private Date dataFim;
    private Boolean ativa;
    /**
     * The kind is kept apart from the value fields: valorDesconto, percentualDesconto and
     * multiplicadorPontos can all be set together, and nothing here picks the one that matches
     * tipoCupom.
     */
    private TipoCupom tipoCupom;
    private String vigenciaDias;
    private String vigenciaDatas;
    /**
     * Stored as supplied; nothing in this class recomputes the used percentage or the remaining
     * time.
     */
    private Double percentualUtilizado;
    /**
     * Remaining time is held as display text, not as a number or date, so it cannot be compared or
     * counted down without parsing.
     */
    private String horaRestante;
    private String descricaoPromocao;
    /**
     * Description texts; their matching titles are declared further down, and none of them is
     * filled in from another.
     */
    private String descricaoPush;
    private String descricaoNotificacaoGerenciador;
    /**
     * An Integer count kept as given, with no lower bound, so zero or a negative value is stored
     * unchanged.
     */
    private Integer validadeHorasAposAtivacao;
    /**
     * A boxed Double without a range check, unlike percentualDesconto, which can hold only whole
     * numbers.
     */
    private Double percentualComissao;
    private String codigo;
    private String tituloNotificacaoGerenciador;
    private String tituloPush;
    private Double valorDesconto;
    /**
     * Integer, so a percentage such as 12.5 cannot be stored; the caller must drop or round the
     * fraction first.
     */
    private Integer percentualDesconto;
    private Double valorMinimoCompra;
    private Double multiplicadorPontos;
    /**
     * The minimum and maximum are not checked against each other, so a minimum above the maximum
     * is accepted.
     */
    private Integer minimoCuponsPorPosto;
    private Integer maximoCuponsPorPosto;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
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

    public Boolean getAtiva() {
        return ativa;
    }

    public void setAtiva(Boolean ativa) {
        this.ativa = ativa;
    }

    public TipoCupom getTipoCupom() {
        return tipoCupom;
    }

    public void setTipoCupom(TipoCupom tipoCupom) {
        this.tipoCupom = tipoCupom;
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

    public Double getPercentualUtilizado() {
        return percentualUtilizado;
    }

    public void setPercentualUtilizado(Double percentualUtilizado) {
        this.percentualUtilizado = percentualUtilizado;
    }

    public String getHoraRestante() {
        return horaRestante;
    }

    public void setHoraRestante(String horaRestante) {
        this.horaRestante = horaRestante;
    }

    public String getDescricaoPromocao() {
        return descricaoPromocao;
    }

    public void setDescricaoPromocao(String descricaoPromocao) {
        this.descricaoPromocao = descricaoPromocao;
    }

    public String getDescricaoPush() {
        return descricaoPush;
    }

    public void setDescricaoPush(String descricaoPush) {
        this.descricaoPush = descricaoPush;
    }

    public String getDescricaoNotificacaoGerenciador() {
        return descricaoNotificacaoGerenciador;
    }

    public void setDescricaoNotificacaoGerenciador(String descricaoNotificacaoGerenciador) {
        this.descricaoNotificacaoGerenciador = descricaoNotificacaoGerenciador;
    }

    public Integer getValidadeHorasAposAtivacao() {
        return validadeHorasAposAtivacao;
    }

    public void setValidadeHorasAposAtivacao(Integer validadeHorasAposAtivacao) {
        this.validadeHorasAposAtivacao = validadeHorasAposAtivacao;
    }

    public Double getPercentualComissao() {
        return percentualComissao;
    }

    public void setPercentualComissao(Double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getTituloNotificacaoGerenciador() {
        return tituloNotificacaoGerenciador;
    }

    public void setTituloNotificacaoGerenciador(String tituloNotificacaoGerenciador) {
        this.tituloNotificacaoGerenciador = tituloNotificacaoGerenciador;
    }

    public String getTituloPush() {
        return tituloPush;
    }

    public void setTituloPush(String tituloPush) {
        this.tituloPush = tituloPush;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public Integer getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(Integer percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public Double getValorMinimoCompra() {
        return valorMinimoCompra;
    }

    public void setValorMinimoCompra(Double valorMinimoCompra) {
        this.valorMinimoCompra = valorMinimoCompra;
    }

    public Double getMultiplicadorPontos() {
        return multiplicadorPontos;
    }

    public void setMultiplicadorPontos(Double multiplicadorPontos) {
        this.multiplicadorPontos = multiplicadorPontos;
    }

    public Integer getMinimoCuponsPorPosto() {
        return minimoCuponsPorPosto;
    }

    public void setMinimoCuponsPorPosto(Integer minimoCuponsPorPosto) {
        this.minimoCuponsPorPosto = minimoCuponsPorPosto;
    }

    public Integer getMaximoCuponsPorPosto() {
        return maximoCuponsPorPosto;
    }

    public void setMaximoCuponsPorPosto(Integer maximoCuponsPorPosto) {
        this.maximoCuponsPorPosto = maximoCuponsPorPosto;
    }

}
