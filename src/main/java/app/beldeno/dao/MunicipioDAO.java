/*
 * Queries Municipio rows through an ORMLite Dao from SQLiteHelper: by estado id (whole, paged or
 * counted), by name within an estado, by codigo_ibge, and by the disponivelListagem flag. Every
 * public method follows the same cycle: getDatabase lazily stores the helper in the database
 * field, one query is built and run, and the finally block releases the helper through
 * OpenHelperManager and resets the field. Paged methods turn a Paginacao into OFFSET and LIMIT,
 * and each count method uses the same where clause as its paged counterpart, so totals and pages
 * agree. On SQLException, list methods and findByCodIbge return null and count methods return 0.
 */
package app.beldeno.dao;

import android.content.Context;
import android.util.Log;

import app.beldeno.bd.SQLiteHelper;
import app.beldeno.model.Estado;
import app.beldeno.model.Municipio;
import app.beldeno.util.Util;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MunicipioDAO {


    /**
     * Set only while a method runs; each finally block clears it after releasing the helper.
     */
    private SQLiteHelper database = null;

    /**
     * No orderBy is set, so rows come in whatever order the database returns them. estado must be
     * non-null because its id is read directly.
     */
    public List<Municipio> findByEstado(Estado estado, Context cx){
        List<Municipio> lista = new ArrayList<>();
        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            builder.where().eq("estado_id", estado.getId());

            PreparedQuery<Municipio> query = builder.prepare();

            lista =  dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }

        }
        return lista;
    }

    public List<Municipio> findByEstadoPaginado(Estado estado, Paginacao paginacao, Context cx){
        List<Municipio> lista = new ArrayList<>();
        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();



            builder.where().eq("estado_id", estado.getId());

            // Sorting by nome gives the paged results a fixed order, so consecutive offsets walk
            // through the same sequence of rows.
            builder.orderBy("nome", true);

            // With a null paginacao every matching row is returned; otherwise, e.g. page 3 of 20,
            // it skips 40 rows and returns up to 20.
            if(paginacao!=null) {
                builder.offset(paginacao.getOffset());
                builder.limit(paginacao.getQuantidade());
            }

            // Prints the generated SQL string to standard output on every call.
            System.out.println(builder.prepareStatementString());

            PreparedQuery<Municipio> query = builder.prepare();

            lista =  dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }

        }
        return lista;
    }

    public long countByEstado(Estado estado, Context cx){

        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            builder.where().eq("estado_id", estado.getId());

            // countOf runs a COUNT over the same where clause, returning the number of municipios
            // in the estado without loading them.
            return builder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
            // A failure is reported as 0, the same value as an estado with no municipios.
            return 0;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }

        }
    }

    public List<Municipio> findByNome(String nome, Estado estado, Context cx ){
        List<Municipio> lista = new ArrayList<>();

        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            // Both str and the raw nome become %...% patterns. Unlike the other name searches
            // here, neither is lowercased, and the results are not ordered.
            String str = Util.stripAccents(nome);
            // Logs the converted search text at error level under the tag STR on every call.
            Log.e("STR", str);

            // (nome sem acentos OR nome original) AND estado
            builder.where().like("nome", new SelectArg("%"+str+"%")).or().like("nome", new SelectArg("%"+nome+"%")).and().eq("estado_id", estado.getId());

            PreparedQuery<Municipio> query = builder.prepare();

            lista = dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        return lista;
    }

    public Municipio findByCodIbge(String cod , Context cx){
        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            // Matches codigo_ibge by exact equality with the given string.
            builder.where().eq("codigo_ibge", cod);

            PreparedQuery<Municipio> query = builder.prepare();

            // queryForFirst yields the first matching row, or null when none matches.
            return dao.queryForFirst(query);

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        // Reached only after an SQLException, because a successful query returns from inside the
        // try.
        return null;
    }

    public List<Municipio> findAllDisponivelListagem( Context cx){
        List<Municipio> lista = new ArrayList<>();

        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            // Only rows whose disponivelListagem column is true, across all estados, with no
            // ordering.
            builder.where().eq("disponivelListagem", true);

            PreparedQuery<Municipio> query = builder.prepare();

            lista = dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        return lista;
    }

    private SQLiteHelper getDatabase(Context context) {
        if (database == null)
            database = SQLiteHelper.getDatabase(context);
        return database;
    }

    public List<Municipio> findByEstadoAndNomePaginado(Estado estado, String busca, Paginacao paginacao, Context cx) {
        List<Municipio> lista = new ArrayList<>();

        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            // Both conditions must hold: the estado id, and a name containing busca lowercased
            // with the default locale, e.g. "São" becomes "%são%". A null busca or estado throws
            // before any query runs.
            builder.where()
                    .eq("estado_id", estado.getId())
                    .and()
                    .like("nome", new SelectArg("%"+busca.toLowerCase()+"%"));

            builder.orderBy("nome", true);

            if(paginacao!=null) {
                builder.offset(paginacao.getOffset());
                builder.limit(paginacao.getQuantidade());
            }

            PreparedQuery<Municipio> query = builder.prepare();

            lista =  dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }

        }
        return lista;
    }

    public long countByEstadoAndNome(Estado estado, String busca, Context cx) {

        try {
            Dao<Municipio, Integer> dao = getDatabase(cx).getDao(Municipio.class);

            QueryBuilder<Municipio, Integer> builder = dao.queryBuilder();

            builder.where()
                    .eq("estado_id", estado.getId())
                    .and()
                    .like("nome", new SelectArg("%"+busca.toLowerCase()+"%"));

            // Uses the same conditions as findByEstadoAndNomePaginado, so this total matches the
            // rows those pages cover.
            return builder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }finally {
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }

        }

    }
}
