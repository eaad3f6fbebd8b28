package app.beldeno.managers;

import app.beldeno.model.ItemPedido;
import app.beldeno.model.Pedido;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cart is one static order shared by the whole app. The Serializable interface does not cover
 * it, because static fields are not serialized.
 */
public class CarrinhoManager implements Serializable{
	
	private static Pedido pedido;

	

	/**
	 * @return the pedido
	 */
	public static Pedido getPedido() {
		
		// The order is created lazily, so callers never get null from here.
		if(pedido == null){
			pedido= new Pedido();
		}
		
		return pedido;
	}




	/**
	 * @param pedido the pedido to set
	 */
	public static void setPedido(Pedido pedido) {
		CarrinhoManager.pedido = pedido;

	}

	
	
	public static void limpar(){
		// Replaces the order instead of emptying it, so a reference taken earlier still points at
		// the old order.
		pedido = new Pedido();
	}
	
	
	/**
	 * Items 100 and 250 with freight 30 give totalPontosPremio 350 and totalPontosPedido 380.
	 * Freight that is null, zero or negative adds nothing. If the item list is null,
	 * totalPontosPremio is not touched, but the order total is still set to the freight alone.
	 */
	public static void atualizaTotais(){
		
		if (pedido == null){
			return;
		}
		
		int somaPontos = 0;
		int somaItens = 0;
		if(pedido.getItensPedido() != null){
			
			for (ItemPedido itemPedido : pedido.getItensPedido()) {

				somaItens = somaItens + itemPedido.getPontos();
			}

			pedido.setTotalPontosPremio(somaItens);
		}
			
		//Soma os pontos do frete
		if(pedido.getPontosFrete() != null && pedido.getPontosFrete() > 0){
			
			somaPontos = pedido.getPontosFrete();
		}

		//Soma o valor dos itens
		somaPontos = somaPontos + somaItens;

		//Altera o valor total do pedido
		pedido.setTotalPontosPedido(somaPontos);
	}
	
	
	/**
	 * A null order or item list is created first, so the first item can be added without setup.
	 */
	public static void addItem(ItemPedido item){
		
		if(pedido == null){
			pedido = new Pedido();
		}
		
		if(pedido.getItensPedido() == null){
			pedido.setItensPedido(new ArrayList<ItemPedido>());
		}

		pedido.getItensPedido().add(item);


		//Atualiza os totais.
		atualizaTotais();


	}
	
	
	/**
	 * Remove premios do carrinho.
	 * @param item
	 */
	public static void removerItem(ItemPedido item){
		
		if(pedido == null){
			return;
		}
		
		if(pedido.getItensPedido() == null){
			return;
		}
		
		
		int primeiroIndice = -1;
		int indice = 0;
		// Matches by premio id, so each item and the given item need a premio with an id. Only the
		// first match is removed, even if the same premio appears more than once.
		for (ItemPedido itemPedido : pedido.getItensPedido()) {
			
			if(itemPedido.getPremio().getId().equals(item.getPremio().getId())){
				primeiroIndice = indice;
				break;
			}
			
			indice++;
		}
		
		//Se o índice foi encontrado na lista, então efetua a remoção.
		if(primeiroIndice >= 0){
			pedido.getItensPedido().remove(primeiroIndice);
		}

		//Atualiza os totais.
		atualizaTotais();
		
	}




	
	/**
	 * Counts list entries, so two entries for the same premio count as two.
	 */
	public static int getQuantidadeItens(){
		
		if(pedido == null){
			return 0;
		}else if(pedido.getItensPedido() != null && pedido.getItensPedido().size() > 0){
			return pedido.getItensPedido().size();
		}
		
		return 0;
		
	}

}
