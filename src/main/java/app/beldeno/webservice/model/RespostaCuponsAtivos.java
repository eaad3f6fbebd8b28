/*
 * Unpaged response with two lists: activated cupons as Cupom and available promotions as
 * PromocaoCupom. Unlike RespostaCuponsUsados, it has no totalRegistros.
 */
package app.beldeno.webservice.model;

import app.beldeno.model.Cupom;
import app.beldeno.model.PromocaoCupom;
import java.util.List;

public class RespostaCuponsAtivos {

    private List<Cupom> ativados;
    private List<PromocaoCupom> disponiveis;

    public List<Cupom> getAtivados() {
        return ativados;
    }

    public void setAtivados(List<Cupom> ativados) {
        this.ativados = ativados;
    }

    public List<PromocaoCupom> getDisponiveis() {
        return disponiveis;
    }

    public void setDisponiveis(List<PromocaoCupom> disponiveis) {
        this.disponiveis = disponiveis;
    }
}
