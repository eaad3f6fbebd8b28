/*
 * ORMLite entity for the "municipio" table, linked to Estado through the foreign column estado_id.
 */
package app.beldeno.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "municipio")
public class Municipio implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String nome;
    /**
     * codigoIbge and disponivelListagem are persisted but have no accessors in this class.
     */
    @DatabaseField(columnName = "codigo_ibge")
    private String codigoIbge;
    @DatabaseField
    private boolean disponivelListagem;
    /**
     * foreign = true stores only the Estado's id in estado_id. Without foreignAutoRefresh, a
     * loaded estado may hold just that id until it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = "estado_id")
    private Estado estado;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    @Override
    public String toString() {
        // Returns only the name, which is the text that Endereco.toString and
        // Util.formataEnderecoComComplemento print for the municipality.
        return nome;
    }
}
