/*
 * Builds a fixed table of Portuguese interface texts and server addresses once, in the
 * constructor, and getString returns the text for a key. Keys are dotted names grouped by screen
 * or purpose: general, splash, channel list and info, update, call wait alert, help, disclaimer,
 * menu, global buttons, success and error messages, and the server addresses. Nothing adds or
 * removes entries after construction, since the table is private and filled only here.
 */
package unnamed;

import java.util.Hashtable;

public final class StringTable
{
	/**
	 * Keys and values are all Strings; lookups use equals, so the new String copies still match
	 * any equal key text.
	 */
	private Hashtable strings = new Hashtable();
	
	
	public StringTable() 
	{
		/* General strings */
		strings.put(new String("player.title"), new String("Mobile TV")); 
		strings.put(new String("player.version"), new String("1.0.1"));

		/* Splash screen */
		strings.put(new String("player.splash.title"), new String("A carregar..."));
		strings.put(new String("player.splash.text"), new String("Bem vindo ao Mobile TV."));

		/* Channel list */
		strings.put(new String("player.channellist.title"), new String("Lista de Canais"));

		/* Channel info */
		strings.put(new String("player.channelinfo.title"), new String("Programação"));

		/* Update version */
		strings.put(new String("player.update.title"), new String("Actualização"));
		// Two update prompts under separate keys, one for an optional update and one for a
		// required update.
		strings.put(new String("player.update.notmandatory"), new String("Nova versão disponível. Deseja actualizar o Mobile TV agora (a aplicação será fechada)?"));
		strings.put(new String("player.update.mandatory"), new String("Nova versão disponível. A actualização é obrigatória, deseja continuar (a aplicação será fechada)?"));

		/* Call alert */
		strings.put(new String("player.waitalert.title"), new String("A ligar"));
		strings.put(new String("player.waitalert.text"), new String("Por favor aguarde..."));

		/* Help */
		strings.put(new String("player.help.title"), new String("Navegação"));
		// Uses \n for line breaks, <b> tags around the key names and (u), (d), (r) markers, all
		// kept in the raw text; it ends at a trailing v with no number after it.
		strings.put(new String("player.help.text"), new String("Mudar de Canal: teclas (u)(d) ou introduza o número do canal\n" +
											  "Som: Tecla * baixar; tecla # aumentar\n\n" +
											  "Pressione durante 2 segundos para:\n" +
											  "Ecrã Total: tecla <b>\'0\'</b>\n" +
											  "Pausa/Iniciar: tecla <b>\'1\'</b>\n" +
											  "Mute: tecla <b>\'2\'</b>\n\n" +
											  "Informação de Programação:\n" +
											  "Aceda a Menu ou na lista de canais tecla (r)\n\n" +
											  "Mobile TV v"));

		/* Disclaimer */
		strings.put(new String("player.disclaimer.title"), new String("Condições de Acesso"));
		// Labels for the two disclaimer choices, proceed and block.
		strings.put(new String("player.disclaimer.proceed"), new String("Continuar"));
		strings.put(new String("player.disclaimer.block"), new String("Bloquear"));
		
		/* Menu */
		strings.put(new String("player.menu.title"), new String("Menu"));
		strings.put(new String("player.menu.next"), new String("Seguinte"));
		strings.put(new String("player.menu.previous"), new String("Anterior"));
		strings.put(new String("player.menu.play"), new String("Iniciar"));
		strings.put(new String("player.menu.pause"), new String("Pausa"));
		strings.put(new String("player.menu.help"), new String("Teclas de Navegação"));
		strings.put(new String("player.menu.info"), new String("Info Programação"));
		strings.put(new String("player.menu.sound"), new String("Som"));
		strings.put(new String("player.menu.fullscreen"), new String("Ecrã Total"));
		strings.put(new String("player.menu.list"), new String("Lista de Canais"));
		strings.put(new String("player.menu.subscriptions"), new String("Subscrições"));
		strings.put(new String("player.menu.mute"), new String("Mute"));

		/* Global strings */
		strings.put(new String("player.global.exit"), new String("Sair"));
		strings.put(new String("player.global.back"), new String("Voltar"));
		strings.put(new String("player.global.cancel"), new String("Cancelar"));
		strings.put(new String("player.global.yes"), new String("Sim"));
		strings.put(new String("player.global.no"), new String("Não"));
		strings.put(new String("player.global.ok"), new String("Ok"));
		
		strings.put(new String("player.success.title"), new String("Sucesso"));
		strings.put(new String("player.error.title"), new String("Erro"));
		// Generic connection-failure text; the switch and no3g keys hold narrower messages for
		// channel-switch errors and missing 3G coverage.
		strings.put(new String("player.error.text"), new String("Problemas no estabelecimento da ligação. Por favor verifique a ligação e/ou tente mais tarde."));
        strings.put(new String("player.error.switch.text"), new String("Erro na mudança de canal."));
		strings.put(new String("player.error.no3g.text"), new String("Não tem cobertura 3G, por favor tente mais tarde."));

		// The same key is requested by ChannelLoader as the single placeholder line for a channel
		// whose parsed lines are empty.
		strings.put(new String("player.channel.notvguide"), new String("Não existe programação disponível para este canal."));
		strings.put(new String("player.broadcastperiod.title"), new String("Período de Transmissão"));
	  
		// Base service address and the full channel-list request, whose query parameters are fixed
		// in this table.
		strings.put(new String("server.url"), new String("http://media.example/service/"));
		strings.put(new String("server.channellist.url"), new String("http://media.example/service/listContent.do?objectId=42529&interfaceCode=MOBILETV_VCML"));
		
	}
    
    public final String getString(String key) 
    {   	
    	// Returns null for a key that was never put; the cast cannot fail because only Strings are
    	// stored.
    	return (String)strings.get(key);
    }

}
