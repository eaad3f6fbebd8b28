/*
 * Holds one push notification's data for both Jackson mapping and Java serialization, so the same
 * object can be mapped from JSON and passed to another screen as an intent extra. Besides its
 * content, it carries the action code, links to a video, campaign or publication, a read flag and
 * a received date. Equality and hashing cover only the ten content fields and leave out read
 * state, date, badge, aps and respostaPontuacao, so a notification stays equal to its earlier copy
 * after it is marked read or stamped.
 */
package app.beldeno.notificacoespush;

import app.beldeno.model.Publicacao;
import app.beldeno.webservice.model.RespostaPontuacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Classe que representa a estrutura dos dados recebidos via PushNotification criado nesse App.
 */
public class Notificacao implements Serializable {

    /**
     * Action codes; acao is a free String, so nothing here limits it to these values or maps them
     * to behaviour.
     */
    public static final String ABRIR_VIDEO_TREINAMENTO = "abrir_video_treinamento";
    public static final String ABRIR_LISTAGEM_RESGATES = "abrir_resgates";
    public static final String ABRIR_LISTAGEM_CUPONS = "abrir_cupons";
    public static final String ABRIR_URL_INTERNA = "abrir_url_interna";
    public static final String ABRIR_URL_EXTERNA = "abrir_url_externa";
    public static final String ABRIR_DETALHES_NOTIFICACAO = "abrir_detalhes_notificacao";
    public static final String ABRIR_PUBLICACAO = "abrir_publicacao";
    public static final String ABRIR_SEGMENTACAO_DE_PUBLICO = "abrir_segmentacao_de_publico";
    public static final String ABRIR_ROLETA = "abrir_roleta";
    public static final String ABRIR_ROTEIRO_CAMPANHA = "abrir_roteiro_campanha";
    public static final String ABRIR_LISTAGEM_POSTOS = "abrir_listagem_postos";

    private Long id;
    private String title;
    private String mensagem;
    private String alert;
    private String acao;
    private String sound;
    private String url;
    private Long idVideoTreinamento;
    private Long idCampanha;
    private Publicacao publicacao;
    /**
     * Starts false, so an instance built or mapped without this value reads as unread.
     */
    private boolean lida = false;
    private Date dataRecebimento;
    /**
     * Jackson skips badge and aps in both directions, but Java serialization still writes both
     * because they are not transient.
     */
    @JsonIgnore
    private int badge;
    @JsonIgnore
    private Aps aps;

    private RespostaPontuacao respostaPontuacao;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getIdVideoTreinamento() {
        return idVideoTreinamento;
    }

    public void setIdVideoTreinamento(Long idVideoTreinamento) {
        this.idVideoTreinamento = idVideoTreinamento;
    }

    public Long getIdCampanha() {
        return idCampanha;
    }

    public void setIdCampanha(Long idCampanha) {
        this.idCampanha = idCampanha;
    }

    public Publicacao getPublicacao() {
        return publicacao;
    }

    public void setPublicacao(Publicacao publicacao) {
        this.publicacao = publicacao;
    }

    public boolean isLida() {
        return lida;
    }

    public void setLida(boolean lida) {
        this.lida = lida;
    }

    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public Aps getAps() {
        return aps;
    }

    public void setAps(Aps aps) {
        this.aps = aps;
    }

    public RespostaPontuacao getRespostaPontuacao() {
        return respostaPontuacao;
    }

    public void setRespostaPontuacao(RespostaPontuacao respostaPontuacao) {
        this.respostaPontuacao = respostaPontuacao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to a Notificacao.
        if (o == null || getClass() != o.getClass()) return false;

        Notificacao that = (Notificacao) o;

        // publicacao is compared with Publicacao's own equals, so that class's idea of equality
        // carries into this one.
        return Objects.equals(id, that.id) &&
                Objects.equals(title, that.title) &&
                Objects.equals(mensagem, that.mensagem) &&
                Objects.equals(alert, that.alert) &&
                Objects.equals(acao, that.acao) &&
                Objects.equals(sound, that.sound) &&
                Objects.equals(url, that.url) &&
                Objects.equals(idVideoTreinamento, that.idVideoTreinamento) &&
                Objects.equals(idCampanha, that.idCampanha) &&
                Objects.equals(publicacao, that.publicacao);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so that equal objects have equal hashes; a field added to
        // one must be added to the other, and changing any of these fields while the object is in
        // a hash set or is a map key hides it from lookups.
        return Objects.hash(id, title, mensagem, alert, acao, sound,
                url, idVideoTreinamento, idCampanha, publicacao);
    }
}
