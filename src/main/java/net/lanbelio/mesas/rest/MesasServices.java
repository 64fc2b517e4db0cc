package net.lanbelio.mesas.rest;

import java.util.List;

import net.lanbelio.mesas.models.AbrirMesaResponse;
import net.lanbelio.mesas.models.Adicional;
import net.lanbelio.mesas.models.AutenticarVendedorRequest;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.EntregaPendente;
import net.lanbelio.mesas.models.ExcluirMesaRequest;
import net.lanbelio.mesas.models.LerEventosRequest;
import net.lanbelio.mesas.models.LerEventosResponse;
import net.lanbelio.mesas.models.LerMesasAbertasResponse;
import net.lanbelio.mesas.models.MarcarEntregueRequest;
import net.lanbelio.mesas.models.MarcarTodosEntreguesRequest;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.models.SalvarConsumoRequest;
import net.lanbelio.mesas.models.Vendedor;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The restaurant server's calls. A refusal comes as HTTP 400 with a ServiceException body.
 */
public interface MesasServices {
    @GET("/Inicializar")
    void inicializar(Callback<Response> callback);

    @GET("/LerMesasAbertas")
    void lerMesasAbertas(Callback<LerMesasAbertasResponse> callback);

    @POST("/LerEventos")
    void lerEventos(@Body LerEventosRequest request, Callback<LerEventosResponse> callback);

    @POST("/AbrirMesa")
    void abrirMesa(@Body Mesa mesa, Callback<AbrirMesaResponse> callback);

    @POST("/ExcluirMesa")
    void excluirMesa(@Body ExcluirMesaRequest request, Callback<Response> callback);

    @GET("/LerVendedores")
    void lerVendedores(Callback<List<Vendedor>> callback);

    @POST("/AutenticarVendedor")
    void autenticarVendedor(@Body AutenticarVendedorRequest request, Callback<Vendedor> callback);

    @GET("/LerProdutos")
    void lerProdutos(Callback<List<Produto>> callback);

    @GET("/LerAdicionais/{produto}")
    void lerAdicionais(@Path("produto") String produto, Callback<List<Adicional>> callback);

    @GET("/LerConsumo/{mesa}")
    void lerConsumo(@Path("mesa") int mesa, Callback<List<Consumo>> callback);

    @POST("/SalvarConsumo")
    void salvarConsumo(@Body SalvarConsumoRequest request, Callback<Response> callback);

    @GET("/LerEntregasPendentes")
    void lerEntregasPendentes(Callback<List<EntregaPendente>> callback);

    @POST("/MarcarEntregue")
    void marcarEntregue(@Body MarcarEntregueRequest request, Callback<Response> callback);

    @POST("/MarcarTodosEntregues")
    void marcarTodosEntregues(@Body MarcarTodosEntreguesRequest request, Callback<Response> callback);
}
