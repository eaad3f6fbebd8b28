/*
 * Pages through a prize's images in a ViewPager. Each page loads one image with Glide and, when
 * tapped, opens a full-screen StfalconImageViewer over all of the prize's images. Each page's root
 * view doubles as the key that ViewPager tracks, which is why isViewFromObject compares by
 * identity.
 */
package app.beldeno.menu.carteira.premios.detalhespremios;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.beldeno.R;
import app.beldeno.model.Imagem;

import com.bumptech.glide.Glide;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerImagemPremioAdapter extends PagerAdapter {

    private List<Imagem> itens;

    private Context context;
    private LayoutInflater layoutInflater;

    public ViewPagerImagemPremioAdapter(List<Imagem> itens, Context context) {
        this.itens = itens;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return itens.size();
    }


    /**
     * cria a view
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, because the page is added to the container explicitly below.
        View layout = layoutInflater.inflate(R.layout.item_imagem_premio, container, false);
        ImageView imgSlider = layout.findViewById(R.id.img_slider_detalhe_premio);

        Imagem imagem = itens.get(position);
        // Same grey colour for the placeholder and for errors, so a failed load looks like one
        // still pending.
        String urlImagemPremio = "https://imagens.example/uploads/" + imagem.getArquivo();

        Glide.with(context)
                .load(urlImagemPremio)
                .placeholder(R.color.cinzaShimmer)
                .error(R.color.cinzaShimmer)
                .into(imgSlider);

        imgSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLs are rebuilt from the whole list on each tap, so the viewer can swipe
                // through every image, not just the tapped one.
                List<String> imagens = new ArrayList<>();
                for (Imagem imagem : itens) {
                    String urlImagemPremio = "https://imagens.example/uploads/" + imagem.getArquivo();
                    imagens.add(urlImagemPremio);
                }


                // STFalconImageViewer
                new StfalconImageViewer.Builder<>(context, imagens, new ImageLoader<String>() {
                    @Override
                    public void loadImage(ImageView imageView, String image) {
                        Glide.with(context)
                                .load(image)
                                .into(imageView);
                    }
                })
                        .withTransitionFrom(imgSlider)
                        .withStartPosition(position)
                        .show();
            }
        });

        try {
            container.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The root view is returned as the page key that destroyItem and isViewFromObject receive.
        return layout;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The key is the page's root view, so it can be removed directly. Failures are logged
            // rather than thrown.
            container.removeView((View) object);
        } catch (Exception e) {
            Log.w("DetalheProdutoPage", "destroyItem: failed to destroy item and clear it's used resources", e);
        }
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
