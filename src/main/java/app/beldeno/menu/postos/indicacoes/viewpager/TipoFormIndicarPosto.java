package app.beldeno.menu.postos.indicacoes.viewpager;

/**
 * Enum utilizado para definir o formulário a ser mostrado ao usuário, na Activity IndicacaoPostosController
 * FORM_INDICAR = TipoFormIndicarPosto para indicar algum posto. Neste caso não é necessário telefone e contato do responsável.
 * FORM_SOU_REVENDEDOR = TipoFormIndicarPosto para o usuário que deseja se cadastrar como revendedor (posto). Neste caso deve ser inserido o telefone e responsável.
* */
public enum TipoFormIndicarPosto {
    /**
     * Declaration order has no effect on tabs; the list built in IndicacaoPostosController sets
     * it.
     */
    FORM_INDICAR,
    FORM_SOU_REVENDEDOR
}
