/*
 * Robolectric tests of ConsumoActivity, the screen for one table's items: grouping by order,
 * adding a product through ProdutosActivity, editing, deleting, toggling delivered and saving.
 * Before each test, table 4 gets three saved items in orders 1 and 2, so every test starts from
 * five rows: header, X-Burguer, soda, header, pudding. abrirConsumo opens that table and waits for
 * the first row. acao, salvar and dialogo wrap the context menu, the save menu item and the dialog
 * fragments. Results are checked on the rows and read back from the server with lerConsumo.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanbelio.mesas.adapter.ConsumoAdapter;
import net.lanbelio.mesas.models.Adicional;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.Mesa;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class ConsumoTest extends MesasTestBase {

    /**
     * The table opened in mesaComItens; its code goes into the intent and into every lerConsumo
     * call.
     */
    private Mesa mesa;

    /** Table 4: order 1 has an X-Burguer with Bacon and Ovo and two sodas; order 2 a delivered pudding. */
    @Before
    public void mesaComItens() {
        MesasApplication.getInstance().setVendedor(vendedor(1));
        mesa = abrirMesa(4, "Família", "");
        // item's arguments run code, description, unit price, quantity and order, as the rows
        // confirm: the soda, 6 × 2, shows R$ 12.00, and the pudding sits under order 2.
        Consumo burguer = item("101", "X-Burguer", 22f, 1f, 1);
        // The add-on list for product 101 comes from the server; elements 0 and 2 are attached,
        // and editaItem later sees Bacon at index 0 checked.
        List<Adicional> adicionais = chamar((s, c) -> s.lerAdicionais("101", c));
        burguer.getAdicionais().add(adicionais.get(0));
        burguer.getAdicionais().add(adicionais.get(2));
        // The price is set by hand to 28.5 rather than derived; row 1 shows R$ 28.50, and
        // editaItem's doubled quantity gives R$ 57.00.
        burguer.setPreco(28.5f);
        Consumo pudim = item("302", "Pudim", 8f, 1f, 2);
        pudim.setEntregue(true);
        salvarConsumo(mesa, burguer, item("201", "Refrigerante lata", 6f, 2f, 1), pudim);
    }

    private ConsumoActivity abrirConsumo(Intent intent) {
        ConsumoActivity consumo = controlar(ConsumoActivity.class, intent).get();
        // Waits for items and for row 0's view holder, so linha can read rows right after this
        // returns.
        esperar(() -> consumo.lstConsumoAdapter.getItemCount() > 0 && consumo.lstConsumo.findViewHolderForAdapterPosition(0) != null);
        return consumo;
    }

    private ConsumoActivity abrirConsumo() {
        // The same extras, MesaCodigo and MesaNumero, that ComandasTest.abreMesa finds in the
        // intent MainActivity starts.
        return abrirConsumo(new Intent().putExtra("MesaCodigo", mesa.getCodigo()).putExtra("MesaNumero", 4));
    }

    /**
     * posicao is the adapter row and item the context-menu index: in these tests 1 toggles
     * delivered and 2 deletes.
     */
    private static void acao(ConsumoActivity consumo, int posicao, int item) {
        linha(consumo.lstConsumo, posicao).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        esperar(() -> true);
    }

    private static void salvar(ConsumoActivity consumo) {
        shadowOf(consumo).clickMenuItem(R.id.action_salvar);
        // The save counts as finished once the progress bar hides, whether it succeeded or was
        // refused.
        esperar(() -> consumo.progressBar.getVisibility() == View.GONE);
    }

    private static AlertDialog dialogo(ConsumoActivity consumo, String tag) {
        // A dialog fragment may not be added yet right after the click, hence the wait for its
        // tag.
        esperar(() -> consumo.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) consumo.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The touched row of the (searched) list opens its table, whose items show under "PEDIDO n/p". */
    @Test
    public void mostraOsItensPorPedido() {
        Mesa catorze = abrirMesa(14, "", "");
        MainActivity main = abrir(MainActivity.class);
        ComandasAbertasFragment fragment = (ComandasAbertasFragment) main.getSupportFragmentManager().findFragmentByTag("comandas");
        // Two tables now: 4 from mesaComItens and 14.
        esperar(() -> fragment.lstMesas.getAdapter().getCount() == 2);
        ComandasTest.pesquisar(main, "14");
        // Under the search for 14, both a tap and context item 0 must start the screen for table
        // 14's code, not for row 0 of the unfiltered list, which is table 4.
        fragment.lstMesas.performItemClick(fragment.lstMesas.getChildAt(0), 0, 0);
        assertEquals(catorze.getCodigo(), shadowOf(main).getNextStartedActivity().getIntExtra("MesaCodigo", 0));
        fragment.lstMesas.showContextMenuForChild(fragment.lstMesas.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(catorze.getCodigo(), shadowOf(main).getNextStartedActivity().getIntExtra("MesaCodigo", 0));

        ComandasTest.pesquisar(main, "");
        // With the search cleared, row 0 is table 4, and its intent opens ConsumoActivity.
        fragment.lstMesas.performItemClick(fragment.lstMesas.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConsumoActivity consumo = abrirConsumo(intent);
        assertEquals("Mesa 4", consumo.getSupportActionBar().getTitle());
        assertEquals(5, consumo.lstConsumoAdapter.getItemCount());
        // The header joins table number and order: table 4, order 1.
        assertEquals("PEDIDO 4/1", texto(linha(consumo.lstConsumo, 0), R.id.txtPedido));
        View burguer = linha(consumo.lstConsumo, 1);
        assertEquals("R$ 28.50", texto(burguer, R.id.txtPrecoTotal));
        RecyclerView adicionais = burguer.findViewById(R.id.lstAdicionais);
        assertEquals(View.VISIBLE, adicionais.getVisibility());
        // The two attached add-ons show inside the X-Burguer row. Its delivered mark is INVISIBLE
        // rather than GONE, and the pudding's (row 4) is VISIBLE.
        assertEquals(2, adicionais.getChildCount());
        assertEquals(View.INVISIBLE, burguer.findViewById(R.id.imageViewEntregue).getVisibility());
        assertEquals("R$ 12.00", texto(linha(consumo.lstConsumo, 2), R.id.txtPrecoTotal));
        assertEquals("PEDIDO 4/2", texto(linha(consumo.lstConsumo, 3), R.id.txtPedido));
        assertEquals(View.VISIBLE, linha(consumo.lstConsumo, 4).findViewById(R.id.imageViewEntregue).getVisibility());
    }

    /** A product picked in ProdutosActivity, with quantity, notes and an add-on, joins a new open order. */
    @Test
    public void adicionaProduto() {
        ConsumoActivity consumo = abrirConsumo();
        consumo.findViewById(R.id.btnAdicionar).performClick();
        // isAdding stays true while ProdutosActivity is open. The two activities are driven
        // separately, so its result is handed back by hand with receiveResult below.
        assertTrue(MesasApplication.getInstance().isAdding());
        ShadowActivity.IntentForResult pedido = shadowOf(consumo).getNextStartedActivityForResult();

        ProdutosActivity produtos = controlar(ProdutosActivity.class, pedido.intent).get();
        esperar(() -> produtos.lstProdutos.findViewHolderForAdapterPosition(1) != null);
        produtos.lstProdutos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mainLayout).performClick();
        esperar(() -> produtos.getSupportFragmentManager().findFragmentByTag("adicionar") != null);
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) produtos.getSupportFragmentManager().findFragmentByTag("adicionar")).getDialog();
        RecyclerView adicionais = dialogo.findViewById(R.id.lstAdicionais);
        esperar(() -> adicionais.findViewHolderForAdapterPosition(0) != null);

        EditText quantidade = dialogo.findViewById(R.id.txtQuantidade);
        // Quantity 0 is refused with "Quantidade inválida.". Two presses of btnAumentarQuantidade
        // then take the field from 0 to 2, shown as "2.000".
        quantidade.setText("0");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Quantidade inválida.", quantidade.getError().toString());
        dialogo.findViewById(R.id.btnAumentarQuantidade).performClick();
        dialogo.findViewById(R.id.btnAumentarQuantidade).performClick();
        assertEquals("2.000", quantidade.getText().toString());
        ((SwitchCompat) adicionais.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkAdicional)).setChecked(true);
        // With Bacon checked, the price reads R$ 26.00 per UN; UN is the unit the server later
        // stores.
        assertEquals("R$ 26.00 x UN", ((TextView) dialogo.findViewById(R.id.txtPreco)).getText().toString());
        ((EditText) dialogo.findViewById(R.id.txtObservacoes)).setText("sem cebola");
        // The notes typed as "sem cebola" come back upper-cased.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(produtos.isFinishing());
        shadowOf(consumo).receiveResult(pedido.intent, shadowOf(produtos).getResultCode(), shadowOf(produtos).getResultIntent());
        esperar(() -> true);
        // Once the result is handled, isAdding is false and hasChanged is true.
        assertFalse(MesasApplication.getInstance().isAdding());
        assertTrue(MesasApplication.getInstance().getHasChanged());
        // Seven rows: the five plus header PEDIDO 4/3 at row 5 and the new item at row 6. Order 3
        // follows the saved orders 1 and 2.
        assertEquals(7, consumo.lstConsumoAdapter.getItemCount());
        assertEquals("PEDIDO 4/3", texto(linha(consumo.lstConsumo, 5), R.id.txtPedido));
        Consumo novo = consumo.lstConsumoAdapter.getConsumo(6);
        assertEquals(3, novo.getPedido());
        assertEquals(2f, novo.getQuantidade(), 0f);
        assertEquals(26f, novo.getPreco(), 0.001f);
        assertEquals("SEM CEBOLA", novo.getObservacoes());
        assertEquals("Bacon", novo.getAdicionais().get(0).getDescricao());
        salvar(consumo);
        // After the save, the new item is fourth on the server (index 3) and keeps unit UN.
        assertEquals("UN", lerConsumo(mesa).get(3).getUnidade());
    }

    /** Tapping a saved item edits it in place (same order, same item) and the save stores it; Cancelar keeps it. */
    @Test
    public void editaItem() {
        ConsumoActivity consumo = abrirConsumo();
        linha(consumo.lstConsumo, 1).performClick();
        // Cancelar after unchecking an add-on must leave the item with both of its add-ons.
        AlertDialog cancelado = dialogo(consumo, "editar");
        RecyclerView desmarcar = cancelado.findViewById(R.id.lstAdicionais);
        esperar(() -> desmarcar.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) desmarcar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkAdicional)).setChecked(false);
        cancelado.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        esperar(() -> consumo.getSupportFragmentManager().findFragmentByTag("editar") == null);
        assertEquals(2, consumo.lstConsumoAdapter.getConsumo(1).getAdicionais().size());

        linha(consumo.lstConsumo, 1).performClick();
        AlertDialog dialogo = dialogo(consumo, "editar");
        EditText quantidade = dialogo.findViewById(R.id.txtQuantidade);
        // The edit dialog starts from the saved quantity, 1.000, with the add-on checked.
        assertEquals("1.000", quantidade.getText().toString());
        RecyclerView adicionais = dialogo.findViewById(R.id.lstAdicionais);
        esperar(() -> adicionais.findViewHolderForAdapterPosition(0) != null);
        assertTrue(((SwitchCompat) adicionais.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkAdicional)).isChecked());

        // One press makes quantity 2. The item stays in order 1 instead of opening a new order as
        // adicionaProduto does, and R$ 57.00 = 28.50 × 2.
        dialogo.findViewById(R.id.btnAumentarQuantidade).performClick();
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        Consumo editado = consumo.lstConsumoAdapter.getConsumo(1);
        assertEquals(2f, editado.getQuantidade(), 0f);
        assertEquals(1, editado.getPedido());
        assertEquals("R$ 57.00", texto(linha(consumo.lstConsumo, 1), R.id.txtPrecoTotal));

        salvar(consumo);
        // The server's first item keeps the same item number, so the save updated it in place.
        Consumo salvo = lerConsumo(mesa).get(0);
        assertEquals(editado.getItem(), salvo.getItem());
        assertEquals(2f, salvo.getQuantidade(), 0f);
        assertEquals(2, salvo.getAdicionais().size());
    }

    /** "Excluir" removes a saved item and, with the last item of its order, the header. */
    @Test
    public void excluiItem() {
        ConsumoActivity consumo = abrirConsumo();
        // Row 4, the pudding, is the only item of order 2; deleting it also drops header 4/2,
        // taking five rows to three.
        acao(consumo, 4, 2);
        assertEquals(3, consumo.lstConsumoAdapter.getItemCount());
        assertTrue(MesasApplication.getInstance().getHasChanged());

        salvar(consumo);
        // The server then holds two items, and the reload still shows three rows.
        assertEquals(2, lerConsumo(mesa).size());
        assertEquals(3, consumo.lstConsumoAdapter.getItemCount());
    }

    /** The delivered mark toggles on the server and on the row; an unsaved item is refused. */
    @Test
    public void marcaEntregue() {
        ConsumoActivity consumo = abrirConsumo();
        // Row 2, the undelivered soda, becomes delivered (server item 1). Row 4, the delivered
        // pudding, is turned back off (server item 2).
        acao(consumo, 2, 1);
        esperar(() -> linha(consumo.lstConsumo, 2).findViewById(R.id.imageViewEntregue).getVisibility() == View.VISIBLE);
        assertTrue(lerConsumo(mesa).get(1).isEntregue());
        acao(consumo, 4, 1);
        esperar(() -> !consumo.lstConsumoAdapter.getConsumo(4).isEntregue());
        assertFalse(lerConsumo(mesa).get(2).isEntregue());

        // An unsaved item with order 0, added straight to the adapter, lands at row 6 under a new
        // header at row 5. Toggling it is refused with "Item não encontrado." and its mark stays
        // off.
        Consumo novo = item("201", "Refrigerante lata", 6f, 1f, 0);
        novo.setNovo(true);
        consumo.lstConsumoAdapter.adicionar(novo);
        acao(consumo, 6, 1);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !novo.isEntregue()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertEquals("Item não encontrado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Saving sends the table's items, the reload shows them as saved orders; a refusal keeps the edits. */
    @Test
    public void salvaAMesa() {
        ConsumoActivity consumo = abrirConsumo();
        Consumo novo = item("203", "Cerveja long neck", 12f, 3f, 0);
        novo.setNovo(true);
        consumo.lstConsumoAdapter.adicionar(novo);
        // Set directly, as adding through ProdutosActivity does in adicionaProduto; the save must
        // clear it.
        MesasApplication.getInstance().setHasChanged(true);

        salvar(consumo);
        assertFalse(MesasApplication.getInstance().getHasChanged());
        List<Consumo> salvos = lerConsumo(mesa);
        // Four items on the server, the beer last, with an item number above 0. Header row 5 is no
        // longer marked new, and the reload keeps seven rows.
        assertEquals(4, salvos.size());
        assertEquals("Cerveja long neck", salvos.get(3).getDescricao());
        assertTrue(salvos.get(3).getItem() > 0);
        assertFalse(((ConsumoAdapter.HeaderItem) consumo.lstConsumoAdapter.getItems().get(5)).isNovo());
        assertEquals(7, consumo.lstConsumoAdapter.getItemCount());

        // The table is deleted on the server and row 1 removed locally. The save is refused with
        // "Mesa não encontrada." and the list keeps the local edit: 7 − 1 = 6 rows.
        excluirMesa(mesa);
        consumo.lstConsumoAdapter.remover(1);
        salvar(consumo);
        assertEquals("Mesa não encontrada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(6, consumo.lstConsumoAdapter.getItemCount());
    }
}
