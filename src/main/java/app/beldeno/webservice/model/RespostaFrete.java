package app.beldeno.webservice.model;

/**
 * Freight quote with a point cost and a money value. Both are boxed, so either one can be null
 * when the reply leaves it out.
 */
public class RespostaFrete {

    private Integer pontosFrete;
    private Double valorFrete;

    public Integer getPontosFrete() {
        return pontosFrete;
    }

    public void setPontosFrete(Integer pontosFrete) {
        this.pontosFrete = pontosFrete;
    }

    public Double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(Double valorFrete) {
        this.valorFrete = valorFrete;
    }
}
