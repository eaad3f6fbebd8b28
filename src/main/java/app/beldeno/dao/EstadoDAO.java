/*
 * Reads Estado rows through an ORMLite Dao obtained from SQLiteHelper and returns them sorted by
 * nome, either all of them or only those whose name contains a search text. Each public method
 * fills the database field lazily through getDatabase, runs one prepared query, and in its finally
 * block releases the helper through OpenHelperManager and clears the field, so each call acquires
 * and releases its own helper. On SQLException the methods print the stack trace and return null
 * instead of a list, so callers must handle null as well as an empty list.
 */
package app.beldeno.dao;

import android.content.Context;

import app.beldeno.bd.SQLiteHelper;
import app.beldeno.model.Estado;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EstadoDAO {

    /**
     * Set only while a method runs; every finally block resets it to null, so it is null between
     * calls.
     */
    private SQLiteHelper database = null;

    public List<Estado> findAll(Context cx ){
        List<Estado> lista = new ArrayList<>();

        try {
            Dao<Estado, Integer> dao = getDatabase(cx).getDao(Estado.class);

            QueryBuilder<Estado, Integer> builder = dao.queryBuilder();

            builder.orderBy("nome", true);

            PreparedQuery<Estado> query = builder.prepare();

            lista = dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }finally {
            // Releasing only when the field is set ties each releaseHelper call to a helper that
            // getDatabase actually stored.
            if(database!=null){
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        return lista;
    }

    public List<Estado> findAllByNome(String nome, Context cx ){
        List<Estado> lista = new ArrayList<>();

        try {
            Dao<Estado, Integer> dao = getDatabase(cx).getDao(Estado.class);

            QueryBuilder<Estado, Integer> builder = dao.queryBuilder();

            // The search text is lowercased and wrapped in % wildcards, e.g. "Para" becomes
            // "%para%", and passed as a SelectArg so it is bound as a query parameter. A null nome
            // throws NullPointerException here, which the SQLException handler does not catch.
            builder.where().like("nome", new SelectArg("%"+nome.toLowerCase()+"%"));

            builder.orderBy("nome", true);

            PreparedQuery<Estado> query = builder.prepare();

            // Prints the generated SQL to standard output on every call.
            System.out.println(query.getStatement());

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

    /**
     * Fills the field only when it is empty; the calling method's finally block is what releases
     * it again.
     */
    private SQLiteHelper getDatabase(Context cx) {
        if (database == null) {
            database = SQLiteHelper.getDatabase(cx);
        }
        return database;
    }



}
