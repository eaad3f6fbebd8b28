/*
 * Checks the bundled states and municipalities database through the DAOs and the two search
 * screens. Each test imports the database again after dropping the cached handle, so rows changed
 * in one test do not carry into another. Covers counts, search by part of a name, paging by page
 * number and size, names with an apostrophe, and the state-then-city pick that gives a Municipio
 * back to the caller.
 */
package app.beldeno.cidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.beldeno.R;
import app.beldeno.bd.SQLiteHelper;
import app.beldeno.dao.EstadoDAO;
import app.beldeno.dao.MunicipioDAO;
import app.beldeno.dao.Paginacao;
import app.beldeno.model.Estado;
import app.beldeno.model.Municipio;

@RunWith(RobolectricTestRunner.class)
public class BuscaCidadesTest {

    private Context cx;

    @Before
    public void importarBanco() {
        cx = RuntimeEnvironment.getApplication();
        // Drops the cached database so importDB starts over; executarSQLMantemOBancoAberto changes
        // rows.
        SQLiteHelper.database = null;
        assertTrue(SQLiteHelper.importDB(cx));
    }

    @Test
    public void buscaEstados() {
        assertEquals(27, new EstadoDAO().findAll(cx).size());
        // Search by part of the name ignores case ("Do Sul" finds names ending in "do Sul"), and
        // the two results come in alphabetical order.
        List<Estado> sul = new EstadoDAO().findAllByNome("Do Sul", cx);
        assertEquals(2, sul.size());
        assertEquals("Mato Grosso do Sul", sul.get(0).getNome());
        assertEquals("Rio Grande do Sul", sul.get(1).getNome());
    }

    @Test
    public void buscaMunicipiosPaginada() {
        Estado sp = new EstadoDAO().findAllByNome("São Paulo", cx).get(0);
        MunicipioDAO dao = new MunicipioDAO();
        // 645 rows at 20 a page make 33 pages, and the last holds 645 - 32 × 20 = 5; pages start
        // at 1, and page 2 follows page 1 in name order.
        assertEquals(645, dao.countByEstado(sp, cx));
        List<Municipio> p1 = dao.findByEstadoPaginado(sp, new Paginacao(1, 20), cx);
        List<Municipio> p2 = dao.findByEstadoPaginado(sp, new Paginacao(2, 20), cx);
        assertEquals(20, p1.size());
        assertEquals(20, p2.size());
        assertTrue(p1.get(19).getNome().compareTo(p2.get(0).getNome()) < 0);
        assertEquals(5, dao.findByEstadoPaginado(sp, new Paginacao(33, 20), cx).size());
        List<Municipio> campinas = dao.findByEstadoAndNomePaginado(sp, "Campinas", new Paginacao(1, 20), cx);
        assertEquals("Campinas", campinas.get(0).getNome());
        assertEquals("Campinas", dao.findByCodIbge("3509502", cx).getNome());
    }

    @Test
    public void buscaComApostrofo() {
        Estado sp = new EstadoDAO().findAllByNome("São Paulo", cx).get(0);
        MunicipioDAO dao = new MunicipioDAO();
        assertEquals("Santa Bárbara d'Oeste", dao.findByNome("Bárbara d'Oeste", sp, cx).get(0).getNome());
        assertEquals("Santa Bárbara d'Oeste", dao.findByEstadoAndNomePaginado(sp, "Bárbara d'Oeste", new Paginacao(1, 20), cx).get(0).getNome());
        assertEquals(1, dao.countByEstadoAndNome(sp, "Bárbara d'Oeste", cx));
        assertEquals(0, new EstadoDAO().findAllByNome("d'Oeste", cx).size());
    }

    @Test
    public void executarSQLMantemOBancoAberto() {
        MunicipioDAO dao = new MunicipioDAO();
        assertEquals(0, dao.findAllDisponivelListagem(cx).size());
        // executarSQL runs a raw update on the shared handle, and the DAO reads through it
        // afterwards: every one of the 5570 municipalities becomes listed.
        SQLiteHelper.getDatabase(cx).executarSQL("UPDATE municipio SET disponivelListagem = 1");
        assertEquals(5570, dao.findAllDisponivelListagem(cx).size());
    }

    @Test
    public void cidadeEscolhidaVoltaAoChamador() {
        BuscaEstadoController estados = Robolectric.buildActivity(BuscaEstadoController.class).setup().get();
        ((EditText) estados.findViewById(R.id.edtBuscarEstados)).setText("Paulo");
        ListView lvEstados = estados.findViewById(R.id.listViewEstados);
        // Position 0 is the first state left after filtering by "Paulo".
        lvEstados.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult aberta = shadowOf(estados).getNextStartedActivityForResult();
        assertEquals(BuscaMunicipioController.class.getName(), aberta.intent.getComponent().getClassName());

        // Built from the intent the state screen started, so it receives whatever that screen put
        // in it.
        BuscaMunicipioController cidades = Robolectric.buildActivity(BuscaMunicipioController.class, aberta.intent).setup().get();
        ((EditText) cidades.findViewById(R.id.edtBuscaMunicipio)).setText("Campinas");
        ((ListView) cidades.findViewById(R.id.listViewMunicipios)).performItemClick(null, 0, 0);
        assertTrue(cidades.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cidades).getResultCode());

        // The result is handed back by hand; the state screen then finishes too, passing the city
        // on as its own result with its state filled in.
        shadowOf(estados).receiveResult(aberta.intent, Activity.RESULT_OK, shadowOf(cidades).getResultIntent());
        assertTrue(estados.isFinishing());
        Intent resultado = shadowOf(estados).getResultIntent();
        Municipio municipio = (Municipio) resultado.getSerializableExtra("municipio");
        assertEquals("Campinas", municipio.getNome());
        assertEquals("São Paulo", municipio.getEstado().getNome());
    }
}
