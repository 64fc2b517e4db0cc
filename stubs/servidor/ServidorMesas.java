// STAND-IN for the restaurant's REST server, used by the waiter app's tests. This is NOT the real
// server: it is a small in-memory imitation of its /VB060/Mesas API, starting from dados.json.
package servidor;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the restaurant's server (not the real one). All answers come from its own in-memory
 * state, which starts from the classpath resource /servidor/dados.json. Every request is handled
 * under this object's lock, so the state needs no other synchronization.
 */
public final class ServidorMesas {
    static final String BASE = "/VB060/Mesas";
    static final String FORMATO_DATA = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    static final int MESA = 0, PEDIDO = 1, DELIVERY = 2;                          // Conta.tipo
    static final int ABERTURA = 0, FECHAMENTO = 1, REABERTURA = 2, EXCLUSAO = 3, AGRUPAMENTO = 4; // Evento.tipo

    private static final DateTimeFormatter FORMATADOR = DateTimeFormatter.ofPattern(FORMATO_DATA);

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setDateFormat(FORMATO_DATA)
            .disableHtmlEscaping()
            .create();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    // State, guarded by "this".
    private final List<Vendedor> vendedores;
    private final List<Produto> produtos;
    private final Map<Integer, Conta> contas = new LinkedHashMap<>(); // open tables and seeded orders, by code
    private final List<Evento> eventos = new ArrayList<>();
    private int proximoCodigo = 1001;  // one counter for tables and orders, so their codes never collide
    private int proximoItem = 1;       // item numbers, unique across the server
    private long ultimoCarimbo;

    // ---- data classes (Java camelCase fields, PascalCase on the wire) ----

    static final class Vendedor { int codigo; String nome; String senha; int permissoes; }
    record VendedorInfo(int codigo, String nome, int permissoes, boolean temSenha) {}
    record Adicional(String descricao, double preco) {}

    static final class Produto {
        String codigo, descricao, grupo, unidade;
        double preco;
        boolean agrupar;
        List<Adicional> adicionais;
    }
    record ProdutoInfo(String codigo, String descricao, String grupo, String unidade, double preco,
                       boolean agrupar, boolean temAdicionais, double precoMinimoAdicional) {}

    static final class Mesa {
        int codigo, numero, pessoas, vendedor;
        String nome, observacoes;
        Date dataAbertura;
    }

    static final class Consumo {
        int item;
        String produto, descricao, unidade;
        double preco, precoBase, quantidade;
        String observacoes;
        boolean agrupar, novo, entregue;
        int pedido, vendedor;
        String vendedorNome, dataLancamento;
        List<Adicional> adicionais;
    }

    static final class Evento {
        int tipo;
        Mesa mesa;
        transient Date carimbo;
    }

    /** An open table (MESA) or a counter/delivery order (PEDIDO, DELIVERY) with its items. */
    static final class Conta {
        int tipo;
        Mesa mesa;
        List<Consumo> itens = new ArrayList<>();
    }

    record EntregaPendente(int codigo, int pedido, int numero, int tipo, Date dataLancamento, int vendedor,
                           String vendedorNome, List<ProdutoEntrega> produtos) {}
    record ProdutoEntrega(int item, String descricao, String observacoes, double quantidade, boolean entregue,
                          List<String> adicionais) {}
    record RespostaMesas(Date dataConsulta, List<Mesa> mesas) {}
    record RespostaEventos(Date dataConsulta, List<Evento> eventos) {}

    // Request bodies.
    record Autenticacao(Integer codigo, String senha) {}
    record ConsultaEventos(Date ultimaConsulta) {}
    record ListaConsumo(int codigo, List<Consumo> produtos) {}
    record Entrega(int mesa, int item, boolean entregue) {}
    record EntregaPedido(int codigo, int pedido) {}

    // dados.json.
    static final class Dados { List<Vendedor> vendedores; List<Produto> produtos; List<PedidoInicial> pedidos; }
    static final class PedidoInicial { int tipo, numero, vendedor; String nome, observacoes; List<ItemInicial> itens; }
    static final class ItemInicial {
        String produto, observacoes;
        double quantidade;
        List<String> adicionais;
        boolean entregue;
        int pedido, minutosAtras;
    }

    /** A refusal: HTTP status (400 unless told) with {"Message": text}. */
    static final class Recusa extends RuntimeException {
        final int status;
        Recusa(String mensagem) { this(400, mensagem); }
        Recusa(int status, String mensagem) { super(mensagem); this.status = status; }
    }

    // ---- life cycle ----

    private ServidorMesas(int porta) throws IOException {
        Dados dados = carregar();
        vendedores = dados.vendedores;
        produtos = dados.produtos;
        for (Produto p : produtos) if (p.adicionais == null) p.adicionais = new ArrayList<>();
        for (PedidoInicial p : dados.pedidos) semear(p);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext(BASE, this::tratar);
        http.setExecutor(executor);
    }

    public static ServidorMesas iniciar(int porta) {
        try {
            ServidorMesas servidor = new ServidorMesas(porta);
            servidor.http.start();
            return servidor;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stand-in server on port " + porta, e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ServidorMesas servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Stand-in restaurant server (not the real one) at " + servidor.getUrl());
    }

    private Dados carregar() throws IOException {
        try (InputStream in = ServidorMesas.class.getResourceAsStream("/servidor/dados.json")) {
            if (in == null) throw new IllegalStateException("/servidor/dados.json not found on the classpath");
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Dados.class);
        }
    }

    /** Adds a seeded counter/delivery order; its items are priced from the catalog and dated relative to now. */
    private void semear(PedidoInicial p) {
        Conta conta = new Conta();
        conta.tipo = p.tipo;
        conta.mesa = new Mesa();
        conta.mesa.codigo = proximoCodigo++;
        conta.mesa.numero = p.numero;
        conta.mesa.vendedor = p.vendedor;
        conta.mesa.nome = texto(p.nome);
        conta.mesa.observacoes = texto(p.observacoes);
        long agora = System.currentTimeMillis();
        long abertura = agora;
        for (ItemInicial i : p.itens) {
            Produto produto = produto(i.produto);
            Consumo c = new Consumo();
            c.item = proximoItem++;
            c.produto = produto.codigo;
            c.descricao = produto.descricao;
            c.unidade = produto.unidade;
            c.agrupar = produto.agrupar;
            c.precoBase = produto.preco;
            c.adicionais = new ArrayList<>();
            for (String nome : i.adicionais == null ? List.<String>of() : i.adicionais) {
                Adicional a = produto.adicionais.stream().filter(x -> x.descricao().equals(nome)).findFirst()
                        .orElseThrow(() -> new IllegalStateException("Unknown add-on " + nome + " in dados.json"));
                c.adicionais.add(a);
            }
            c.preco = c.precoBase + c.adicionais.stream().mapToDouble(Adicional::preco).sum();
            c.quantidade = i.quantidade;
            c.observacoes = texto(i.observacoes);
            c.entregue = i.entregue;
            c.pedido = i.pedido;
            c.vendedor = p.vendedor;
            c.vendedorNome = nomeVendedor(p.vendedor);
            long lancamento = agora - i.minutosAtras * 60_000L;
            c.dataLancamento = formatar(new Date(lancamento));
            abertura = Math.min(abertura, lancamento);
            conta.itens.add(c);
        }
        conta.mesa.dataAbertura = new Date(abertura);
        contas.put(conta.mesa.codigo, conta);
    }

    // ---- HTTP ----

    private void tratar(HttpExchange troca) throws IOException {
        int status = 200;
        Object resposta;
        try {
            String resto = troca.getRequestURI().getRawPath().substring(BASE.length());
            if (!resto.startsWith("/")) throw new Recusa(404, "Recurso não encontrado.");
            String[] partes = resto.substring(1).split("/", -1);
            if (partes.length > 2) throw new Recusa(404, "Recurso não encontrado.");
            String argumento = partes.length == 2 ? decodificar(partes[1]) : null;
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rota = troca.getRequestMethod() + " " + partes[0] + (argumento != null ? "/*" : "");
            synchronized (this) {
                resposta = rotear(rota, argumento, corpo);
            }
        } catch (Recusa r) {
            status = r.status;
            resposta = Map.of("Message", r.getMessage());
        } catch (JsonParseException | NumberFormatException e) {
            status = 400;
            resposta = Map.of("Message", "Requisição inválida.");
        } catch (RuntimeException e) {
            status = 500;
            resposta = Map.of("Message", "Erro interno: " + e);
        }
        byte[] bytes = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object rotear(String rota, String argumento, String corpo) {
        return switch (rota) {
            case "GET Inicializar" -> Map.of();
            case "GET LerVendedores" -> vendedores.stream().map(ServidorMesas::info).toList();
            case "POST AutenticarVendedor" -> autenticar(ler(corpo, Autenticacao.class));
            case "GET LerMesasAbertas" -> new RespostaMesas(carimbo(), contas.values().stream()
                    .filter(c -> c.tipo == MESA).map(c -> c.mesa).toList());
            case "POST AbrirMesa" -> abrirMesa(ler(corpo, Mesa.class));
            case "POST ExcluirMesa" -> excluirMesa(ler(corpo, Mesa.class));
            case "POST LerEventos" -> lerEventos(corpo.isBlank() ? null : ler(corpo, ConsultaEventos.class).ultimaConsulta());
            case "GET LerProdutos" -> produtos.stream().map(ServidorMesas::info).toList();
            case "GET LerAdicionais/*" -> produto(argumento).adicionais;
            case "GET LerConsumo/*" -> lerConsumo(Integer.parseInt(argumento));
            case "POST SalvarConsumo" -> salvarConsumo(ler(corpo, ListaConsumo.class));
            case "GET LerEntregasPendentes" -> entregasPendentes();
            case "POST MarcarEntregue" -> marcarEntregue(ler(corpo, Entrega.class));
            case "POST MarcarTodosEntregues" -> marcarTodosEntregues(ler(corpo, EntregaPedido.class));
            default -> throw new Recusa(404, "Recurso não encontrado.");
        };
    }

    private <T> T ler(String corpo, Class<T> tipo) {
        T valor = gson.fromJson(corpo, tipo);
        if (valor == null) throw new Recusa("Requisição inválida.");
        return valor;
    }

    // ---- operations ----

    private VendedorInfo autenticar(Autenticacao a) {
        String senha = texto(a.senha());
        for (Vendedor v : vendedores) {
            boolean confere = a.codigo() != null
                    ? v.codigo == a.codigo() && texto(v.senha).equals(senha)
                    : !texto(v.senha).isEmpty() && v.senha.equals(senha);
            if (confere) return info(v);
        }
        throw new Recusa("Senha inválida.");
    }

    private Map<String, Integer> abrirMesa(Mesa mesa) {
        if (mesa.numero <= 0) throw new Recusa("Número de mesa inválido.");
        boolean aberta = contas.values().stream().anyMatch(c -> c.tipo == MESA && c.mesa.numero == mesa.numero);
        if (aberta) throw new Recusa("A mesa " + mesa.numero + " já está aberta.");
        mesa.codigo = proximoCodigo++;
        mesa.nome = texto(mesa.nome);
        mesa.observacoes = texto(mesa.observacoes);
        mesa.dataAbertura = new Date();
        Conta conta = new Conta();
        conta.tipo = MESA;
        conta.mesa = mesa;
        contas.put(mesa.codigo, conta);
        registrar(ABERTURA, mesa);
        return Map.of("Codigo", mesa.codigo);
    }

    private Map<String, Object> excluirMesa(Mesa pedido) {
        Conta conta = mesaAberta(pedido.codigo);
        contas.remove(pedido.codigo);
        registrar(EXCLUSAO, conta.mesa);
        return Map.of();
    }

    private RespostaEventos lerEventos(Date ultimaConsulta) {
        Date agora = carimbo();
        List<Evento> novos = eventos.stream()
                .filter(e -> ultimaConsulta == null || e.carimbo.after(ultimaConsulta)).toList();
        return new RespostaEventos(agora, novos);
    }

    private List<Consumo> lerConsumo(int codigo) {
        List<Consumo> itens = new ArrayList<>(mesaAberta(codigo).itens);
        itens.sort(Comparator.comparingInt(c -> c.pedido)); // List.sort is stable
        return itens;
    }

    private Map<String, Object> salvarConsumo(ListaConsumo lista) {
        Conta conta = mesaAberta(lista.codigo());
        List<Consumo> enviados = lista.produtos() == null ? List.of() : lista.produtos();
        Map<Integer, Consumo> atuais = new LinkedHashMap<>();
        for (Consumo c : conta.itens) atuais.put(c.item, c);
        for (Consumo c : enviados) {  // check everything before changing anything
            if (c.item != 0 && !atuais.containsKey(c.item)) throw new Recusa("Item " + c.item + " não encontrado.");
        }
        List<Consumo> itens = new ArrayList<>();
        for (Consumo c : enviados) {
            if (c.item == 0) {
                c.item = proximoItem++;
                c.dataLancamento = formatar(new Date());
            } else {
                c.dataLancamento = atuais.get(c.item).dataLancamento;
            }
            c.novo = false;
            c.produto = texto(c.produto);
            c.descricao = texto(c.descricao);
            c.unidade = texto(c.unidade);
            c.observacoes = texto(c.observacoes);
            if (texto(c.vendedorNome).isEmpty()) c.vendedorNome = nomeVendedor(c.vendedor);
            if (c.adicionais == null) c.adicionais = new ArrayList<>();
            itens.add(c);
        }
        conta.itens = itens;
        return Map.of();
    }

    /** One entry per (table or order, Pedido) with at least one undelivered item, oldest first. */
    private List<EntregaPendente> entregasPendentes() {
        List<EntregaPendente> pendentes = new ArrayList<>();
        for (Conta conta : contas.values()) {
            Map<Integer, List<Consumo>> porPedido = new TreeMap<>();
            for (Consumo c : conta.itens) porPedido.computeIfAbsent(c.pedido, k -> new ArrayList<>()).add(c);
            porPedido.forEach((pedido, itens) -> {
                if (itens.stream().allMatch(c -> c.entregue)) return;
                Consumo primeiro = itens.stream().min(Comparator.comparing(c -> c.dataLancamento)).orElseThrow();
                List<ProdutoEntrega> produtosPedido = itens.stream().map(c -> new ProdutoEntrega(c.item, c.descricao,
                        c.observacoes, c.quantidade, c.entregue,
                        c.adicionais.stream().map(Adicional::descricao).toList())).toList();
                pendentes.add(new EntregaPendente(conta.mesa.codigo, pedido, conta.mesa.numero, conta.tipo,
                        interpretar(primeiro.dataLancamento), primeiro.vendedor, primeiro.vendedorNome, produtosPedido));
            });
        }
        pendentes.sort(Comparator.comparing(EntregaPendente::dataLancamento));
        return pendentes;
    }

    private Map<String, Object> marcarEntregue(Entrega e) {
        Conta conta = contas.get(e.mesa());
        Consumo item = conta == null ? null
                : conta.itens.stream().filter(c -> c.item == e.item()).findFirst().orElse(null);
        if (item == null) throw new Recusa("Item não encontrado.");
        item.entregue = e.entregue();
        return Map.of();
    }

    private Map<String, Object> marcarTodosEntregues(EntregaPedido e) {
        Conta conta = contas.get(e.codigo());
        if (conta == null) throw new Recusa("Mesa ou pedido não encontrado.");
        for (Consumo c : conta.itens) if (c.pedido == e.pedido()) c.entregue = true;
        return Map.of();
    }

    // ---- helpers ----

    private Conta mesaAberta(int codigo) {
        Conta conta = contas.get(codigo);
        if (conta == null || conta.tipo != MESA) throw new Recusa("Mesa não encontrada.");
        return conta;
    }

    private Produto produto(String codigo) {
        return produtos.stream().filter(p -> p.codigo.equals(codigo)).findFirst()
                .orElseThrow(() -> new Recusa("Produto não encontrado."));
    }

    private String nomeVendedor(int codigo) {
        return vendedores.stream().filter(v -> v.codigo == codigo).map(v -> v.nome).findFirst().orElse("");
    }

    private void registrar(int tipo, Mesa mesa) {
        Evento e = new Evento();
        e.tipo = tipo;
        e.mesa = mesa;
        e.carimbo = carimbo();
        eventos.add(e);
    }

    /** A timestamp that never repeats: max(now, last + 1 ms). */
    private synchronized Date carimbo() {
        ultimoCarimbo = Math.max(System.currentTimeMillis(), ultimoCarimbo + 1);
        return new Date(ultimoCarimbo);
    }

    private static VendedorInfo info(Vendedor v) {
        return new VendedorInfo(v.codigo, v.nome, v.permissoes, !texto(v.senha).isEmpty());
    }

    private static ProdutoInfo info(Produto p) {
        double minimo = p.adicionais.stream().mapToDouble(Adicional::preco).min().orElse(0);
        return new ProdutoInfo(p.codigo, p.descricao, p.grupo, p.unidade, p.preco, p.agrupar,
                !p.adicionais.isEmpty(), minimo);
    }

    private static String texto(String s) {
        return s == null ? "" : s;
    }

    private static String decodificar(String segmento) {
        return URLDecoder.decode(segmento.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String formatar(Date data) {
        return LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault()).format(FORMATADOR);
    }

    private static Date interpretar(String data) {
        return Date.from(LocalDateTime.parse(data, FORMATADOR).atZone(ZoneId.systemDefault()).toInstant());
    }
}
